// Stand-in for the Toutiao applog SDK: accepts the calls (nothing is sent).
package com.ss.android.common.applog;

import android.content.Context;

public class TeaAgent {
    private static TeaConfig config;
    private static boolean debug;

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
