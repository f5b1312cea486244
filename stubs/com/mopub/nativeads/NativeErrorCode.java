// Stand-in for the MoPub SDK (compile-only): native error codes.
package com.mopub.nativeads;

public enum NativeErrorCode {
    EMPTY_AD_RESPONSE, NETWORK_TIMEOUT, SERVER_ERROR_RESPONSE_CODE, UNEXPECTED_RESPONSE_CODE, CONNECTION_ERROR;
    public int getIntCode() { return ordinal(); }
}
