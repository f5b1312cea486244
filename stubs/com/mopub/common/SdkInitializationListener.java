// Stand-in for the MoPub SDK (compile-only): init callback.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
