/*
 * Runs Google Sign-In asking for an ID token and an email, then checks the returned account before
 * handing it on. logIn builds a client on first use and launches its sign-in intent with the
 * caller's request code. The host must pass the matching result intent to onActivityResult, which
 * maps each failure to a TLoginException code. destroy sets a flag that onActivityResult checks on
 * entry and clears both consumers. The static signOut builds its own client from the application
 * context, so it works without an instance.
 */
package com.minovex.business.self.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.Consumer;
import android.text.TextUtils;

import com.coloringgame.artdesgin.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.minovex.App;
import com.debug.log.Logger;

public class GoogleLogin {

    private final Activity mActivity;
    /**
     * Request code used to launch the sign-in intent. The host compares incoming results against
     * it before routing them here.
     */
    private final int mRequestCode;
    private boolean mDestroyed;

    private GoogleSignInClient mGoogleClient;

    private Consumer<GoogleSignInAccount> mSuccessCallback;
    private Consumer<TLoginException> mFailCallback;

    public GoogleLogin(Activity activity,
                       int requestCode,
                       Consumer<GoogleSignInAccount> success,
                       Consumer<TLoginException> fail) {
        mActivity = activity;
        mDestroyed = false;
        mRequestCode = requestCode;

        mSuccessCallback = success;
        mFailCallback = fail;
    }

    /**
     * Builds the client on first use, then opens the sign-in screen. Nothing is reported until
     * onActivityResult runs.
     */
    public void logIn() {
        ensureClient();

        Intent intent = mGoogleClient.getSignInIntent();
        mActivity.startActivityForResult(intent, mRequestCode);
    }

    /**
     * Checks run in order: missing intent, API error, null account, empty getIdToken() value. The first
     * failure reports its code and stops, so success fires only when all pass.
     */
    public void onActivityResult(Intent data) {
        if (mDestroyed) {
            return;
        }
        // No resultCode is passed in, so a null intent is the only case rejected before parsing,
        // and it is reported as R_GOOGLE_SDK_ERR_0.
        if (data == null) {
            TLoginException exception = new TLoginException();
            exception.code = TLoginException.R_GOOGLE_SDK_ERR_0;
            exception.msg = "sdk err";

            mFailCallback.accept(exception);
            return;
        }

        GoogleSignInAccount account;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Passing ApiException.class makes getResult rethrow a sign-in failure as a checked
            // ApiException that carries a status code.
            account = task.getResult(ApiException.class);
        } catch (ApiException e) {
            e.printStackTrace();
            TLoginException loginException = new TLoginException(e);
            int statusCode = e.getStatusCode();
            // Each known status has its own code, with msg set to the message; the "" + turns a
            // null message into the text null. Any other status becomes
            // R_GOOGLE_API_EXCEPTION_OTHER with msg in the form status:message, so status 7 with
            // message m gives "7:m".
            if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                loginException.code = TLoginException.R_GOOGLE_CANCELED;
                loginException.msg = "" + e.getMessage();
            } else if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
                loginException.code = TLoginException.R_GOOGLE_API_EXCEPTION_IN_PROGRESS;
                loginException.msg = "" + e.getMessage();
            }else if (statusCode == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                loginException.code = TLoginException.R_GOOGLE_API_EXCEPTION_FAIL;
                loginException.msg = "" + e.getMessage();
            } else {
                loginException.code = TLoginException.R_GOOGLE_API_EXCEPTION_OTHER;
                loginException.msg = e.getStatusCode() + ":" + e.getMessage();
            }

            mFailCallback.accept(loginException);
            return;
        }

        if (account == null) {
            Logger.error("GoogleLoginLogic", "err google account");

            TLoginException exception = new TLoginException();
            exception.code = TLoginException.R_GOOGLE_SDK_ERR_1;
            exception.msg = "null account from sdk";

            mFailCallback.accept(exception);
            return;
        }

        // TextUtils.isEmpty rejects both a null token and a zero-length one. The caller turns this
        // token into the Firebase credential, so an account without one is reported as a failure.
        if (TextUtils.isEmpty(account.getIdToken())) {
            Logger.error("GoogleLoginLogic", "account getIdToken null");
            TLoginException exception = new TLoginException();
            exception.code = TLoginException.R_GOOGLE_SDK_ERR_2;
            exception.msg = "null token";

            mFailCallback.accept(exception);
            return;
        }

        mSuccessCallback.accept(account);
    }

    public void destroy() {
        mDestroyed = true;
        mSuccessCallback = null;
        mFailCallback = null;
    }

    /**
     * The options ask for an ID token issued for the web client id in resources, plus the email.
     * The client is built once and then reused.
     */
    private void ensureClient() {
        if (mGoogleClient == null) {

            GoogleSignInOptions gso_ = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(mActivity.getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
            mGoogleClient = GoogleSignIn.getClient(mActivity, gso_);
        }
    }

    /**
     * Builds equivalent options with the application context, because a static call has no
     * activity or cached client to use.
     */
    public static void signOut() {
        GoogleSignInOptions gso_ = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(App.getInstance().getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        GoogleSignIn.getClient(App.getInstance(), gso_)
                .signOut();
    }
}
