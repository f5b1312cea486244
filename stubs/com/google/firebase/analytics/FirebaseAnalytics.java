// Stand-in for Firebase Analytics: accepts events and user properties and keeps them in memory (nothing is sent).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    final Map<String, String> userProperties = new HashMap<>();
    int eventCount;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void logEvent(String name, Bundle params) {
        eventCount++;
    }
}
