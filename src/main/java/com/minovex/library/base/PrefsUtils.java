/*
 * Static wrappers over the default SharedPreferences of the context stored by CommonUtils.init.
 * Each call fetches the preferences again, so init must run before the first call. The get and put
 * overloads choose the typed call by the static type of the default or value: put(key, 5) writes
 * an int, while get(key, 5L) reads a long and throws ClassCastException on that int entry. Every
 * write commits with apply, so later reads in this process see it at once while the disk write
 * happens in the background.
 */
package com.minovex.library.base;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's default SharedPreferences file, on the context given to CommonUtils.init.
 */
public class PrefsUtils {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(CommonUtils.getContext());
    }

    /**
     * Overload example: get("k", "x") goes to getString, get("k", 0) to getInt and get("k", 0L) to
     * getLong.
     */
    public static String get(String key, String def) { return getString(key, def); }

    public static int get(String key, int def) { return getInt(key, def); }

    public static long get(String key, long def) { return getLong(key, def); }

    public static boolean get(String key, boolean def) { return getBoolean(key, def); }

    public static void put(String key, String value) { putString(key, value); }

    public static void put(String key, int value) { putInt(key, value); }

    public static void put(String key, long value) { putLong(key, value); }

    public static void put(String key, boolean value) { putBoolean(key, value); }

    public static boolean getBoolean(String key, boolean def) { return prefs().getBoolean(key, def); }

    /**
     * apply returns before the write reaches disk, so a process killed right after may lose it.
     */
    public static void putBoolean(String key, boolean value) { prefs().edit().putBoolean(key, value).apply(); }

    public static int getInt(String key, int def) { return prefs().getInt(key, def); }

    public static void putInt(String key, int value) { prefs().edit().putInt(key, value).apply(); }

    public static long getLong(String key, long def) { return prefs().getLong(key, def); }

    public static void putLong(String key, long value) { prefs().edit().putLong(key, value).apply(); }

    /**
     * Null when the key is unset.
     */
    public static String getString(String key) { return getString(key, null); }

    public static String getString(String key, String def) { return prefs().getString(key, def); }

    public static void putString(String key, String value) { prefs().edit().putString(key, value).apply(); }

    /**
     * Returns a copy the caller may change and put back, or null when the key is unset.
     */
    public static Set<String> getStringSet(String key) {
        Set<String> set = prefs().getStringSet(key, null);
        // SharedPreferences forbids changing the set it returns, hence the copy.
        return set == null ? null : new HashSet<>(set);
    }

    public static void putStringSet(String key, Set<String> value) {
        // Copying cuts the stored set off from the caller's set, and a null value throws
        // NullPointerException here.
        prefs().edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    public static void remove(String key) { prefs().edit().remove(key).apply(); }

    /**
     * The preferences keep only a weak reference: the caller must hold the listener.
     */
    public static void registerChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
