/*
 * Login failure carrying a numeric code and a message as public fields, set after construction.
 * Codes are grouped by hundreds: 1xx Google sign-in, 2xx Facebook, 3xx Firebase auth, 4xx Pbn sign
 * request and 5xx Pbn sync. LoginActivity relies on this ordering when it treats codes below 500
 * as login failures for analytics.
 */
package com.minovex.business.self.login;

public final class TLoginException extends Exception {

    public static final int R_GOOGLE_SDK_ERR_0 = 100; // intent is null

    public static final int R_GOOGLE_SDK_ERR_1 = 101; // account is null

    public static final int R_GOOGLE_SDK_ERR_2 = 102; // account.getIdToken() null

    public static final int R_GOOGLE_CANCELED = 103;

    public static final int R_GOOGLE_API_EXCEPTION_IN_PROGRESS = 104;

    public static final int R_GOOGLE_API_EXCEPTION_FAIL = 105;

    public static final int R_GOOGLE_API_EXCEPTION_OTHER = 106;

    public static final int R_FB_SDK_ERR_0 = 200;

    public static final int R_FB_CANCEL = 201;

    public static final int R_FB_API_EXCEPTION = 202;

    public static final int R_FIREBASE_GET_TOKEN_EXCEPTION = 300;

    public static final int R_FIREBASE_SIGN_TASK_EXCEPTION = 301;

    public static final int R_FIREBASE_SDK_ERR = 302;

    public static final int R_FIREBASE_SDK_ERR_1 = 303;

    public static final int R_FIREBASE_GET_TOKEN_EXCEPTION_2 = 304;

    public static final int R_PBN_SIGN_REQ_EXCEPITON = 400;

    public static final int R_PBN_SIGN_RESP_DECODE_ERR_0 = 401;

    public static final int R_PBN_SIGN_RESP_DECODE_ERR_1 = 402;

    public static final int R_PBN_SYNC_REQ_EXCEPTION = 500;

    public static final int R_PBN_SYNC_RESP_FAIL = 501;

    public static final int R_PBN_SYNC_RESP_ERR = 502;

    public static final int R_PBN_SYNC_RESP_DECODE_ERR_0 = 503;

    public static final int R_PBN_SYNC_RESP_DECODE_ERR_1 = 504;

    public static final int R_PBN_SYNC_RESP_DECODE_ERR_2 = 505;

    public static final int R_PBN_SYNC_RESP_DECODE_ERR_3 = 506;

    public static final int R_PBN_SYNC_RESP_DATA_ERR = 507;

    public TLoginException() {
    }

    public TLoginException(Throwable cause) {
        super(cause);
    }

    /**
     * code stays 0 unless it is set. msg is independent of getMessage(), and handlers read code
     * and msg directly.
     */
    public int code;
    public String msg;
}
