// Stand-in for Firebase Auth: a provider's credential (its token).
package com.google.firebase.auth;

public class AuthCredential {
    final String provider, token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
