// Stand-in for Firebase Auth: a user; its id token is an unsigned JWT naming the uid and sign-in provider.
package com.google.firebase.auth;

import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseUser {
    private final String uid, provider;

    FirebaseUser(String uid, String provider) {
        this.uid = uid;
        this.provider = provider;
    }

    public String getUid() {
        return uid;
    }

    /**
     * forceRefresh is ignored and each call builds a fresh unsigned token, while Firebase returns
     * a signed token, cached unless a refresh is forced.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject().put("iss", "https://securetoken.google.com/local").put("sub", uid).put("user_id", uid)
                    .put("firebase", new JSONObject().put("sign_in_provider", provider)).put("iat", now).put("exp", now + 3600);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            return Tasks.forResult(new GetTokenResult(Base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes("UTF-8"), flags)
                    + "." + Base64.encodeToString(claims.toString().getBytes("UTF-8"), flags) + "."));
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            return Tasks.forException(e);
        }
    }
}
