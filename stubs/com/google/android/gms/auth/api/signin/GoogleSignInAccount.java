// Stand-in for Google Sign-In: a signed-in account.
package com.google.android.gms.auth.api.signin;

/**
 * Unlike Google's account, this one has no display name, photo or scopes.
 */
public class GoogleSignInAccount {
    private final String id, email, idToken;

    GoogleSignInAccount(String id, String email, String idToken) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
