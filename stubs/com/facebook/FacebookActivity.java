// Stand-in for the Facebook login screen: answers at once with this device's local account (an id kept in private preferences) and an unsigned JWT access token naming it.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Random;

public class FacebookActivity extends Activity {
    public static final String EXTRA_APP_ID = "facebook.appId", EXTRA_TOKEN = "facebook.token", EXTRA_USER_ID = "facebook.userId";
    private static final String PREFS = "facebook.login.local", KEY_ID = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) id = String.valueOf(100000000000000L + (new Random().nextLong() & 0xFFFFFFFFFFFFL));
        prefs.edit().putString(KEY_ID, id).apply();
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject().put("sub", id).put("app_id", getIntent().getStringExtra(EXTRA_APP_ID))
                    .put("iat", now).put("exp", now + 3600 * 24 * 60);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            // The real Facebook login gets its token from Facebook's servers after the user signs
            // in, but this token is built locally and carries no signature.
            String token = Base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes("UTF-8"), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes("UTF-8"), flags) + ".";
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, id).putExtra(EXTRA_TOKEN, token));
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            setResult(RESULT_FIRST_USER);
        }
        finish();
    }
}
