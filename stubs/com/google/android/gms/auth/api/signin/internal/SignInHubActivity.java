// Stand-in for Google Sign-In's sign-in screen: answers at once with this device's local account
// (an id kept in private preferences) and, when asked for, an unsigned JWT id token naming it.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.UUID;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_CLIENT_ID = "gms.signin.clientId", EXTRA_REQUEST_EMAIL = "gms.signin.requestEmail", EXTRA_EMAIL = "gms.signin.email", EXTRA_ID = "gms.signin.id",
            EXTRA_ID_TOKEN = "gms.signin.idToken", EXTRA_STATUS = "gms.signin.status";
    private static final String PREFS = "gms.signin.local", KEY_ID = "id", KEY_SIGNED_IN = "signedIn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        // There is no chooser, cancel or failure: a stored or newly drawn random id answers at
        // once, where Google lets the user pick an account or back out.
        if (id == null) id = UUID.randomUUID().toString().replace("-", "");
        prefs.edit().putString(KEY_ID, id).putBoolean(KEY_SIGNED_IN, true).apply();
        // This is a made-up address, not the account's real email.
        String email = getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false) ? "user-" + id.substring(0, 8) + "@localhost" : null;
        String clientId = getIntent().getStringExtra(EXTRA_CLIENT_ID);
        Intent answer = new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_EMAIL, email);
        if (clientId != null) answer.putExtra(EXTRA_ID_TOKEN, idToken(id, email, clientId));
        setResult(RESULT_OK, answer);
        finish();
    }

    static String idToken(String id, String email, String clientId) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject().put("iss", "accounts.google.com").put("aud", clientId).put("sub", id)
                    .put("email", email).put("iat", now).put("exp", now + 3600);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            // The token is unsigned ("alg" none), while Google's ID tokens are signed.
            return Base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes("UTF-8"), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes("UTF-8"), flags) + ".";
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void signOut(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SIGNED_IN, false).apply();
    }
}
