/*
 * Wraps Firebase Analytics. init creates the FirebaseApp and keeps the analytics instance, and the
 * event methods build a one-entry Bundle and log an event with it. Every method skips the SDK call
 * while the instance is null, so calls made before init do nothing.
 */
package com.minovex.common.analyze;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

class FirebaseAdapter {

    private static FirebaseAnalytics analytics;

    public static void init(Context context) {
        FirebaseApp.initializeApp(context);
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Sets a user property named by event with value label instead of logging an event;
     * routeUserProperty calls it.
     */
    public static void logEvent(String event, String label) {
        if (analytics != null) {
            analytics.setUserProperty(event, label);
        }
    }

    /**
     * Logs an event with one string parameter; ("shop","open","x") logs "shop" with {"open":"x"}.
     */
    public static void logEventWithLabel(String event, String key, String label) {
        Bundle params = buildStringBundle(key, label);
        if (analytics != null) {
            analytics.logEvent(event, params);
        }
    }

    /**
     * Same shape with a long parameter; ("level","score",42) logs "level" with {"score":42}.
     */
    public static void logEventWithValue(String event, String key, long value) {
        Bundle params = buildLongBundle(key, value);
        if (analytics != null) {
            analytics.logEvent(event, params);
        }
    }

    /**
     * Unlike the other log methods, this one also skips a null bundle.
     */
    public static void logBundleEvent(String event, Bundle params) {
        if (analytics != null && params != null) {
            analytics.logEvent(event, params);
        }
    }


    private static boolean isValidEventName(String eventKey) {
        boolean matches = eventKey.matches("^\\d+?.*$");
        return true;
    }

    /**
     * A null value is stored as "", and null is returned when isValidEventName rejects the key.
     */
    private static Bundle buildStringBundle(String key, String value) {
        if (!isValidEventName(key))
            return null;

        Bundle params = new Bundle();
        params.putString(key, value == null ? "" : value);
        return params;
    }

    private static Bundle buildLongBundle(String key, long value) {
        if (!isValidEventName(key))
            return null;

        Bundle params = new Bundle();
        params.putLong(key, value);
        return params;
    }
}
