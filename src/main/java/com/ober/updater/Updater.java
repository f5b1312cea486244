package com.ober.updater;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app version the updater last saw, kept across runs.
 */
public class Updater {

    private static final String PREFS = "ober_updater";
    private static final String KEY_VERSION = "version";

    private final SharedPreferences prefs;

    public Updater(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Null when no version was saved yet.
     */
    public String getVersion() {
        return prefs.getString(KEY_VERSION, null);
    }

    void saveVersion(String version) {
        prefs.edit().putString(KEY_VERSION, version).apply();
    }
}
