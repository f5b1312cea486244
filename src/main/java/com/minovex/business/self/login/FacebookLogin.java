/*
 * Drives a Facebook SDK login for one activity and turns its outcome into an access token or a
 * TLoginException. The first logIn sets the app id, creates a CallbackManager and registers a
 * callback on the shared LoginManager. The host activity must then forward its results through
 * onActivityResult so the manager can dispatch them to that callback. destroy sets a flag that
 * every callback checks first, unregisters from the manager and drops both consumers, so late
 * results are ignored.
 */
package com.minovex.business.self.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.Consumer;

import com.coloringgame.artdesgin.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.LinkedList;
import java.util.List;

public class FacebookLogin {

    private final Activity mActivity;
    /**
     * Set only by destroy. Each SDK callback returns early when it is true, because both consumers
     * are null by then.
     */
    private boolean mDestroyed;

    private LoginManager mLoginManager;
    private CallbackManager mCallbackManager;

    private Consumer<AccessToken> mSuccessCallback;
    private Consumer<TLoginException> mFailCallback;

    public FacebookLogin(Activity activity,
                         Consumer<AccessToken> success,
                         Consumer<TLoginException> fail) {
        mActivity = activity;
        mDestroyed = false;

        mSuccessCallback = success;
        mFailCallback = fail;
    }

    /**
     * Asks for the public_profile and email read permissions. The outcome arrives later, through
     * onActivityResult and the callback registered in ensureInitialized.
     */
    public void logIn() {
        ensureInitialized();

        List<String> permissionNeeds = new LinkedList<>();
        permissionNeeds.add("public_profile");
        permissionNeeds.add("email");

        mLoginManager.logInWithReadPermissions(mActivity, permissionNeeds);
    }

    /**
     * Returns true only when the callback manager consumed the result. It stays false after
     * destroy and before the first logIn, when no manager exists yet.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mDestroyed) {
            return false;
        }

        if (mCallbackManager != null) {
            return mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    public void destroy() {
        mDestroyed = true;

        // lifecycle
        if (mLoginManager != null && mCallbackManager != null) {
            // LoginManager is a shared instance, so unregistering stops it from delivering later
            // results to this object's callback.
            mLoginManager.unregisterCallback(mCallbackManager);
        }

        // callback
        mSuccessCallback = null;
        mFailCallback = null;
    }

    public static void logOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * The null check on mCallbackManager makes this run once per instance, so later logIn calls
     * reuse the app id, the manager and the registered callback.
     */
    private void ensureInitialized() {
        if (mCallbackManager == null) {
            FacebookSdk.setApplicationId(mActivity.getString(R.string.facebook_app_id));

            // lifecycle
            mCallbackManager = CallbackManager.Factory.create();
            mLoginManager = LoginManager.getInstance();

            // callback
            mLoginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (mDestroyed) {
                        return;
                    }

                    AccessToken token = null;

                    // Only a result that holds a token counts as success. A null result and a null
                    // token both fall through to R_FB_SDK_ERR_0 and differ only in msg ("null
                    // result" or "null token").
                    if (loginResult != null) {
                        token = loginResult.getAccessToken();
                        if (token != null) {
                            mSuccessCallback.accept(token);
                            return;
                        }
                    }

                    // fail
                    TLoginException err = new TLoginException();
                    err.code = TLoginException.R_FB_SDK_ERR_0;

                    if (loginResult == null) {
                        err.msg = "null result";
                    } else {
                        err.msg = "null token";
                    }

                    mFailCallback.accept(err);
                }

                @Override
                public void onCancel() {
                    if (mDestroyed) {
                        return;
                    }

                    TLoginException err = new TLoginException();
                    // Cancel gets its own code so that callers can handle it apart from real
                    // errors.
                    err.code = TLoginException.R_FB_CANCEL;
                    err.msg = "canceled";

                    mFailCallback.accept(err);
                }

                @Override
                public void onError(FacebookException e) {
                    if (mDestroyed) {
                        return;
                    }

                    e.printStackTrace();

                    TLoginException err = new TLoginException();
                    err.code = TLoginException.R_FB_API_EXCEPTION;
                    // msg holds the exception's toString() text. The Firebase and Google paths use
                    // getMessage() instead.
                    err.msg = e.toString();

                    mFailCallback.accept(err);
                }
            });
        }
    }

}
