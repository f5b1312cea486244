// Stand-in for the MoPub SDK (platform not turned on by the app's config: compile-only, serves no ads).
package com.mopub.common;

import android.content.Context;

public class MoPub {
    private static boolean initialized;
    public static boolean isSdkInitialized() { return initialized; }
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        initialized = true;
        if (listener != null) listener.onInitializationFinished();
    }
}
