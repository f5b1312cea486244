/*
 * Converts MoPub banner errors, MoPub native errors and a numeric error type into the SDK's
 * ErrorCode. Each overload first checks a few specific values. Anything else has its text run
 * through ErrorTextParser's keyword matching.
 */
package com.minovex.adsdk.adsdk_lib.impl.error;

import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.NativeErrorCode;

public class MoPubErrorMapper {
    /**
     * Both SERVER_ERROR and INTERNAL_ERROR count as ServerError, and NETWORK_TIMEOUT counts as
     * TimerOut.
     */
    public static ErrorCode toErrorCode(MoPubErrorCode errcode) {
        if (errcode == MoPubErrorCode.NO_FILL) {
            return ErrorCode.NotFill;
        }
        if (errcode == MoPubErrorCode.NETWORK_TIMEOUT) {
            return ErrorCode.TimerOut;
        }
        if (errcode == MoPubErrorCode.SERVER_ERROR) {
            return ErrorCode.ServerError;
        }
        if (errcode == MoPubErrorCode.INTERNAL_ERROR) {
            return ErrorCode.ServerError;
        }
        // Other codes are classified from their toString text; a null errcode passes every
        // comparison above and then throws NullPointerException here.
        return ErrorTextParser.parseErrorText(errcode.toString());
    }

    public static ErrorCode toErrorCode(NativeErrorCode errcode) {
        if (errcode == NativeErrorCode.EMPTY_AD_RESPONSE) {
            return ErrorCode.NotFill;
        }
        if (errcode == NativeErrorCode.NETWORK_TIMEOUT) {
            return ErrorCode.TimerOut;
        }
        if (errcode == NativeErrorCode.SERVER_ERROR_RESPONSE_CODE) {
            return ErrorCode.ServerError;
        }
        if (errcode == NativeErrorCode.UNEXPECTED_RESPONSE_CODE) {
            return ErrorCode.ServerError;
        }
        // A connection error is classed as ServerError, not NetWorkError.
        if (errcode == NativeErrorCode.CONNECTION_ERROR) {
            return ErrorCode.ServerError;
        }
        return ErrorTextParser.parseErrorText(errcode.toString());
    }

    /**
     * Here type 2 means timeout and type 1 means server error, unlike ErrorMapper, where 2 means
     * network error. Other types, such as 0, are classified from msg.
     */
    public static ErrorCode toErrorCode(int errType, String msg) {
        if (errType == 2) {
            return ErrorCode.TimerOut;
        }
        if (errType == 1) {
            return ErrorCode.ServerError;
        }
        return ErrorTextParser.parseErrorText(msg);
    }
}
