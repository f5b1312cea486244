/*
 * Holds string settings for the analytics platforms in one static map. Each key is the platform's
 * registry name joined to the setting name with an underscore. Adapters read their setup values
 * from it during initialization, so values must be put before AnalyzeTracker.init runs.
 */
package com.minovex.common.analyze;

import android.text.TextUtils;

import java.util.HashMap;

public class AnalyzeConfig {
    private static HashMap<String, String> values;

    public static void putValue(AnalyzePlatform platform, String key, String value) {
        if (values == null) {
            values = new HashMap<>();
        }

        // The map is created lazily on first write. getPlatformName yields "other" for a disabled
        // or unlisted platform, so with Appsfly disabled the key "deviceId" is stored as
        // "other_deviceId".
        String name = PlatformRegistry.getPlatformName(platform)
                + "_" + key;
        values.put(name, value);
    }

    public static String getValue(AnalyzePlatform platform, String key) {
        if (values == null)
            return "";

        String name = PlatformRegistry.getPlatformName(platform)
                + "_" + key;

        String value = values.get(name);
        // Missing and empty values both come back as "", so callers never receive null.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    public static class AppsflyListenerHolder extends AnalyzeConfig {

        /**
         * Does nothing while Appsfly is disabled. Otherwise the argument is cast to
         * AppsflyListener, so any other object throws ClassCastException.
         */
        public static void setListener(Object listener) {
            if (!PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Appsfly))
                return;
            AppsflyAdapter.setListener((AppsflyListener) listener);
        }
    }
}
