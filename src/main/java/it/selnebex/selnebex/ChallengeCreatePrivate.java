/*
 * Shows the chosen size and fee, then sends the typed name and password with that size and fee to
 * create a private room. A progress dialog covers the request. On a 2xx answer it queues a
 * background reload of the current user and finishes with RESULT_OK carrying the room. Otherwise
 * the error goes to ErrorManager and the form stays open for another try.
 */
package it.selnebex.selnebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import it.selnebex.selnebex.customcomps.FActivity;
import it.selnebex.selnebex.data.ChallengeConfig;
import it.selnebex.selnebex.data.ChallengeRoom;
import it.selnebex.selnebex.data.Const;
import it.selnebex.selnebex.data.User;
import it.selnebex.selnebex.helpers.ApiManager;
import it.selnebex.selnebex.helpers.ErrorManager;
import it.selnebex.selnebex.helpers.Help;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Last step of a private room: its name and password for the chosen configuration
 * ("selected_config"). The created room goes back as "challenge_room".
 */
public class ChallengeCreatePrivate extends FActivity {

    private Toolbar toolbar;
    private EditText name;
    private EditText password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_create_private);

        // Read once and captured by the submit listener, so the request sends the same size and
        // fee that the summary line shows.
        ChallengeConfig config = getIntent().getParcelableExtra("selected_config");

        toolbar = findViewById(R.id.challenge_create_private_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(mActivity, android.R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setTitle(getString(R.string.challenge_create_private_title));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            supportInvalidateOptionsMenu();
        }

        ((TextView) findViewById(R.id.challenge_create_private_config)).setText(String.format(Locale.getDefault(),
                getString(R.string.challenge_create_private_config_format), config.getRoom_size(), Help.formatBigIntCurrency(config.getEntry_fee())));
        name = findViewById(R.id.challenge_create_private_name);
        password = findViewById(R.id.challenge_create_private_password);

        findViewById(R.id.challenge_create_private_submit).setOnClickListener(v -> {
            showProgress();
            // The name is trimmed but the password goes exactly as typed, so spaces at its ends
            // are part of it.
            ApiManager.getApiService().createPrivateChallenge(name.getText().toString().trim(), password.getText().toString(),
                    config.getRoom_size(), config.getEntry_fee()).enqueue(new Callback<ChallengeRoom>() {
                @Override
                public void onResponse(Call<ChallengeRoom> call, Response<ChallengeRoom> response) {
                    dismissProgress();
                    if (response.isSuccessful()) {
                        // The entry fee was taken: refresh the user's coins, as the public entry does.
                        ApiManager.getApiService().getMe().enqueue(new Callback<User>() {
                            @Override
                            public void onResponse(Call<User> call, Response<User> response) {
                                if (response.isSuccessful()) Const.ME = response.body();
                            }

                            @Override
                            public void onFailure(Call<User> call, Throwable t) {
                            }
                        });
                        // This runs as soon as getMe is queued, not when it answers. The caller
                        // may get the room before Const.ME holds the reduced coin count.
                        setResult(RESULT_OK, new Intent().putExtra("challenge_room", response.body()));
                        finish();
                    } else {
                        try {
                            // A non-2xx answer passes its error body text to ErrorManager under
                            // the "create_private" key. If reading that body throws IOException,
                            // the exception is only printed and no message is shown.
                            ErrorManager.manageError(mActivity, "create_private", false, response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ChallengeRoom> call, Throwable t) {
                    dismissProgress();
                    // A transport failure has no body, so ErrorManager gets a null key and null
                    // text with the flag set to true. Server answers pass false instead.
                    ErrorManager.manageError(mActivity, null, true, null);
                }
            });
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
