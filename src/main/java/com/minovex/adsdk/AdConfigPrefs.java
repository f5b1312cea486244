/*
 * Stores the ad config version and an install timestamp in a private SharedPreferences file named
 * "minovex_adconfig", and reads values kept by other SDKs in their own preference files in the
 * same app. The config loader saves the version after each local or remote load and sends it back
 * as the version in the next remote request. recordInstallTime fixes the install time once, and
 * getInstallDays turns it into a 1-based day count.
 */
package com.minovex.adsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

public class AdConfigPrefs {
    private static SharedPreferences openPrefs(Context context) {
        return openPrefs(context, "minovex_adconfig");
    }

    private static SharedPreferences openPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Stored as a string; callers pass the numeric configVersion converted with + "".
     */
    public static void saveVersion(Context context, String version) {
        openPrefs(context).edit().putString("minovex_adconfig_version", version).apply();
    }

    public static String getVersion(Context context) {
        // "0" is returned until a version has been saved, so the first remote request asks with
        // version "0".
        return openPrefs(context).getString("minovex_adconfig_version", "0");
    }

    public static boolean noVersion(Context context) {
        return !openPrefs(context).contains("minovex_adconfig_version");
    }

    /**
     * Once the key is written, later calls return at the first check. When a config version
     * already exists, the measurement first_open_time is used instead of now. If that value is
     * missing, nothing is stored and a later call tries again.
     */
    public static void recordInstallTime(Context context) {
        if (openPrefs(context).contains("minovex_install_time_ms")) {
            return;
        }
        if (noVersion(context) == false) {
            long installTime = readFirstOpenTime(context);
            if (installTime > 0) {
                openPrefs(context).edit().putLong("minovex_install_time_ms", installTime).apply();
            }
        } else {
            // 无版本号时以当前时间作为安装时间
            openPrefs(context).edit().putLong("minovex_install_time_ms", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Counts whole elapsed days plus one, so the install day is day 1. For example, 30 hours after
     * install gives 108000000 / 86400000 = 1, plus 1 = 2. Returns -1 when nothing is stored or
     * when the clock is earlier than the stored time.
     */
    public static int getInstallDays(Context context) {
        SharedPreferences sp = openPrefs(context);
        if (!sp.contains("minovex_install_time_ms")) {
            return -1;
        }
        long t = sp.getLong("minovex_install_time_ms", 0);
        long dt = System.currentTimeMillis() - t;
        if (dt < 0) {
            return -1;
        }
        // 24 * 3600 * 1000 = 86400000 fits in an int, so the constant does not overflow before the
        // long division.
        return (int) ((dt / (24 * 3600 * 1000)) + 1);
    }

    /**
     * Returns -1 when the key is absent, and recordInstallTime treats that as no value.
     */
    private static long readFirstOpenTime(Context context) {
        String filename = "com.google.android.gms.measurement.prefs";
        SharedPreferences sp = openPrefs(context, filename);
        if (sp == null) {
            return -1;
        }
        String name = "first_open_time";
        if (!sp.contains(name)) {
            return -1;
        }
        return sp.getLong(name, -1);
    }

    /**
     * Returns the "media_source" field of the JSON stored under attributionId. Returns null when
     * the key or field is empty or when the JSON cannot be parsed.
     */
    public static String readAttributionSource(Context context) {
        String filename = "appsflyer-data";
        SharedPreferences sp = openPrefs(context, filename);
        if (sp == null) {
            return null;
        }
        String name = "attributionId";
        if (!sp.contains(name)) {
            return null;
        }
        String attribution = sp.getString(name, "");
        if (TextUtils.isEmpty(attribution)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(attribution);
            String source = json.optString("media_source");
            if (TextUtils.isEmpty(source)) {
                return null;
            }
            return source;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
