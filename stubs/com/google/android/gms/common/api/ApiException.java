// Stand-in for Google Play services: an API failure with its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": sign-in did not complete");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
