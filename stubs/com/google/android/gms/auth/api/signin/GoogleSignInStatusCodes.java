// Stand-in for Google Sign-In: status codes.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInStatusCodes {
    public static final int SIGN_IN_FAILED = 12500, SIGN_IN_CANCELLED = 12501, SIGN_IN_CURRENTLY_IN_PROGRESS = 12502;
}
