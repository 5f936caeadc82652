package it.selnebex.selnebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.TokenWrapper;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;
import it.selnebex.selnebex.helpers.Help;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher screen. A session stored by an earlier run (Core reads its token) opens Home at once;
 * otherwise it logs in with e-mail and password, or hands over to Register.
 */
public class Login extends FActivity {

    private EditText email, password;
    private Button submit;
    private TextView register;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Const.AUTH_TOKEN.length() > 0) {
            this.openHome();
            return;
        }
        setContentView(R.layout.activity_login);

        this.initViews();
    }

    /**
     * Register finishes with RESULT_OK once it has stored the new session.
     *
     * @param requestCode 603 for Register
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 603 && resultCode == RESULT_OK) {
            this.openHome();
        }
    }

    private void initViews() {
        this.email = findViewById(R.id.login_email);
        this.password = findViewById(R.id.login_password);
        this.submit = findViewById(R.id.login_submit);
        this.register = findViewById(R.id.login_register);

        this.register.setOnClickListener(v -> startActivityForResult(new Intent(mActivity, Register.class), 603));
        this.submit.setOnClickListener(v -> {
            showProgress();
            // The same client values as the token refresh in ApiManager.TokenRefreshAuthenticator.
            ApiManager.getApiService().postLogin("2", "YOUR_CLIENT_SECRET", "password",
                    this.email.getText().toString(), this.password.getText().toString()).enqueue(new Callback<TokenWrapper>() {
                @Override
                public void onResponse(Call<TokenWrapper> call, Response<TokenWrapper> response) {
                    dismissProgress();
                    if (response.isSuccessful()) {
                        Help.saveSession(response.body());
                        Login.this.openHome();
                    } else {
                        try {
                            ErrorManager.manageError(mActivity, "login", false, response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<TokenWrapper> call, Throwable t) {
                    dismissProgress();
                    ErrorManager.manageError(mActivity, null, true, null);
                }
            });
        });
    }

    private void openHome() {
        startActivity(new Intent(mActivity, Home.class));
        finish();
    }
}
