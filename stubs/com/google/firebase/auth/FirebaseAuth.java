// Stand-in for Firebase Auth: signs in locally; the uid is derived from the subject ("sub") of the provider's JWT token.
package com.google.firebase.auth;

import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import org.json.JSONObject;
import java.security.MessageDigest;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /**
     * This is empty, while Firebase sets the auth language code from the app's locale.
     */
    public void useAppLanguage() {
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            // No server call is made: the uid comes from the token's payload alone, while Firebase
            // verifies the credential on its servers.
            String[] parts = credential.token.split("\\.");
            String subject = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), "UTF-8")).getString("sub");
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((credential.provider + ":" + subject).getBytes("UTF-8"));
            String uid = Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 28);
            final FirebaseUser user = new FirebaseUser(uid, credential.provider);
            currentUser = user;
            return Tasks.forResult(() -> user);
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed", e));
        }
    }

    public void signOut() {
        currentUser = null;
    }
}
