/*
 * Base activity that chains a provider login into Firebase auth, then into FirebaseLoginLogic,
 * reporting each stage through abstract hooks. loginGoogle and loginFb create a provider helper on
 * first use. Its success callback calls the hook and builds a Firebase credential. Firebase
 * success calls its own hook and starts the Pbn step, whose three results are posted to the UI
 * thread. Helpers persist across attempts until onDestroy, where cancelAll destroys each one and
 * drops the reference.
 */
package com.minovex.business.self.login;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.minovex.common.base.BaseActivity;
import com.minovex.restful.bean.UserSyncResp;
import com.minovex.restful.bean.paint.PaintGroup;
import com.debug.log.Logger;

public abstract class ThirdLoginActivity extends BaseActivity {

    private static final String TAG = "ThirdLoginActivity";

    /**
     * Results with this request code go to GoogleLogin. Every other request code is offered to the
     * Facebook callback manager.
     */
    protected static final int REQUEST_GOOGLE = 17;

    private GoogleLogin mGoogle;
    private FacebookLogin mFacebook;
    private FirebaseLogin mFirebase;
    private FirebaseLoginLogic mPbn;

    protected abstract void onPbnLoginSuccess(FirebaseUser firebaseUser, UserSyncResp resp);

    protected abstract void onPbnUserSyncSuccess(FirebaseUser firebaseUser, UserSyncResp resp, PaintGroup group);

    protected abstract void onPbnLoginFail(TLoginException e);

    protected abstract void onAuthSuccess(FirebaseUser user);

    protected abstract void onFacebookLoginSuccess(AccessToken token);

    protected abstract void onFacebookLoginFail(TLoginException e);

    protected abstract void onAuthFail(TLoginException e);

    protected abstract void onGoogleLoginSuccess(GoogleSignInAccount account);

    protected abstract void onGoogleLoginFail(TLoginException e);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are routed only if the matching helper exists, so a result that arrives before a
        // login started, or after cancelAll, is dropped.
        if (requestCode == REQUEST_GOOGLE) {
            if (mGoogle != null) {
                mGoogle.onActivityResult(data);
            }
        } else {
            if (mFacebook != null) {
                mFacebook.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelAll();
    }

    /**
     * Each helper is destroyed before its reference is cleared, so its pending callbacks return
     * early. The next login call builds fresh helpers.
     */
    protected void cancelAll() {
        if (mGoogle != null) {
            mGoogle.destroy();
            mGoogle = null;
        }
        if (mFacebook != null) {
            mFacebook.destroy();
            mFacebook = null;
        }
        if (mFirebase != null) {
            mFirebase.destroy();
            mFirebase = null;
        }
        if (mPbn != null) {
            mPbn.cancel();
            mPbn = null;
        }
    }

    /**
     * Reuses an existing GoogleLogin. The result comes back through onActivityResult under
     * REQUEST_GOOGLE.
     */
    protected void loginGoogle() {
        initGoogle();
        mGoogle.logIn();
    }

    protected void loginFb() {
        initFacebook();
        mFacebook.logIn();
    }

    private void auth(AuthCredential cred) {
        initFirebase();
        mFirebase.signIn(cred);
    }

    private void loginPbn(FirebaseUser firebaseUser) {
        initPbn();
        mPbn.loginWithFirebase(firebaseUser);
    }

    private void initFacebook() {
        if (mFacebook == null) {
            // On success the hook runs first, then the Facebook access token string becomes a
            // Firebase credential and is passed to auth.
            mFacebook = new FacebookLogin(this, accessToken -> {
                onFacebookLoginSuccess(accessToken);
                AuthCredential cred = FacebookAuthProvider.getCredential(accessToken.getToken());
                auth(cred);
            }, this::onFacebookLoginFail);
        }
    }

    private void initGoogle() {
        if (mGoogle == null) {
            mGoogle = new GoogleLogin(this, REQUEST_GOOGLE, googleSignInAccount -> {
                        onGoogleLoginSuccess(googleSignInAccount);

                        Logger.info(TAG, "google",
                                googleSignInAccount.getEmail());

                        // The second argument is null, so only the value from getIdToken() goes into the
                        // credential.
                        AuthCredential credential = GoogleAuthProvider.getCredential(
                                googleSignInAccount.getIdToken(),
                                null
                        );
                        auth(credential);
                    },
                    this::onGoogleLoginFail);
        }
    }

    private void initFirebase() {
        if (mFirebase == null) {
            // Firebase success calls onAuthSuccess before starting the Pbn login with that same
            // user.
            mFirebase = new FirebaseLogin(this, firebaseUser -> {
                onAuthSuccess(firebaseUser);
                /// 创建用户
                loginPbn(firebaseUser);
            }, this::onAuthFail);
        }
    }

    private void initPbn() {
        if (mPbn == null) {
            // Each of the three results is posted with runOnUiThread, so the subclass hooks run on
            // the main thread whatever thread delivers the result.
            mPbn = new FirebaseLoginLogic(loginResult -> {
                runOnUiThread(() -> this.onPbnLoginSuccess(loginResult.user, loginResult.response));
            }, resultUserSync -> {
                runOnUiThread(() -> this.onPbnUserSyncSuccess(resultUserSync.auth.user, resultUserSync.auth.response, resultUserSync.badges));
            }, e -> {
                runOnUiThread(() -> this.onPbnLoginFail(e));
            });
        }
    }
}
