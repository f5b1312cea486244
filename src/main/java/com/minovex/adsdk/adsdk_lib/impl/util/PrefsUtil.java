/*
 * Thin wrappers over the app's default SharedPreferences that read and write ints and strings and
 * check whether a key exists.
 */
package com.minovex.adsdk.adsdk_lib.impl.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsUtil {
    public static int getInt2(Context ctx, String key, int defValue) {
        // Throws ClassCastException if the key holds a value that is not an int.
        return getPrefs(ctx).getInt(key, defValue);
    }

    public static void putInt2(Context ctx, String key, int value) {
        // commit() writes synchronously and blocks the calling thread; its boolean result is
        // discarded.
        getEditor(ctx).putInt(key, value).commit();
    }

    public static String getString2(Context ctx, String key, String defValue) {
        return getPrefs(ctx).getString(key, defValue);
    }

    public static void putString2(Context ctx, String key, String value) {
        getEditor(ctx).putString(key, value).commit();
    }

    public static boolean contains2(Context context, String key) {
        return getPrefs(context).contains(key);
    }

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

}
