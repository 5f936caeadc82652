package it.selnebex.selnebex.customcomps;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base class of every screen. It exposes the activity itself as mActivity and a shared progress
 * dialog, shown and hidden with showProgress and dismissProgress.
 */
public class FActivity extends AppCompatActivity {

    /**
     * This activity, typed as FActivity, for use inside listeners and callbacks.
     */
    protected FActivity mActivity = this;

    /**
     * Created in onCreate, not cancelable. Subclasses may change that after super.onCreate.
     */
    protected Dialog mProgressDialog;

    /**
     * Stays null unless a screen connects one. It is handed to Help.logout and to the error
     * parameters.
     */
    public GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        mProgressDialog = progressDialog;
    }

    /**
     * Shows the progress dialog unless it is already showing or the activity is finishing.
     */
    public void showProgress() {
        if (mProgressDialog != null && !mProgressDialog.isShowing() && !isFinishing())
            mProgressDialog.show();
    }

    /**
     * Hides the progress dialog if it is showing.
     */
    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }
}
