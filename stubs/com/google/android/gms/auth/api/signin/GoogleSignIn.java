// Stand-in for Google Sign-In: entry points; reads the account SignInHubActivity answered with.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_ID);
        if (id == null) {
            int status = data == null ? GoogleSignInStatusCodes.SIGN_IN_FAILED
                    : data.getIntExtra(SignInHubActivity.EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_FAILED);
            return Tasks.forException(new ApiException(status));
        }
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra(SignInHubActivity.EXTRA_EMAIL),
                data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN)));
    }
}
