// Stand-in for Facebook Login: opens the stand-in FacebookActivity and reports its answer to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static LoginManager instance;
    private AccessToken currentAccessToken;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || token == null) {
                callback.onError(new FacebookException("Login failed"));
            } else {
                // The token is kept only in this object, whereas the real SDK also sets it as
                // AccessToken's current token, which this AccessToken lacks.
                currentAccessToken = new AccessToken(token, FacebookSdk.getApplicationId(), data.getStringExtra(FacebookActivity.EXTRA_USER_ID));
                callback.onSuccess(new LoginResult(currentAccessToken));
            }
            return true;
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManager.Impl) callbackManager).unregisterCallback(REQUEST_CODE);
    }

    /**
     * The permissions are ignored here, while Facebook Login asks the user to grant them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_APP_ID, FacebookSdk.getApplicationId()), REQUEST_CODE);
    }

    public void logOut() {
        currentAccessToken = null;
    }
}
