// Stand-in for the MoPub SDK (compile-only): error codes.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL, NETWORK_TIMEOUT, SERVER_ERROR, INTERNAL_ERROR;
    public int getIntCode() { return ordinal(); }
}
