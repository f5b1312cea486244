/*
 * Debug logging gate: messages go to Logcat at debug level only while the static enabled flag is
 * true, and it starts false.
 */
package com.minovex.adsdk;

import android.util.Log;

public class AdLog {
    public static boolean enabled = false;

    public static void log(String tag, String content) {
        if (!enabled) {
            return;
        }
        Log.d(tag, content);
    }

    public static void logConfig(String content) {
        log("AdConfig", content);
    }
}
