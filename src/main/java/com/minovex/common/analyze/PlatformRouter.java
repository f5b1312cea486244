/*
 * Decides which adapters receive each analytics call by checking PlatformRegistry at the moment of
 * the call. initAll runs the init of every platform enabled at that time, in the order Facebook,
 * Appsfly, Firebase, Umeng, Toutiao. The route methods then pass each call on to the platforms
 * that support that kind of event. General events go to Firebase and Umeng and bundles to
 * Firebase. Platform-specific events go to their own adapter, user properties to Firebase and
 * lifecycle calls to Toutiao.
 */
package com.minovex.common.analyze;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

class PlatformRouter {

    /**
     * Each check reads the registry now, and nothing in this class re-runs an adapter's init
     * later.
     */
    public static void initAll(Application application) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Facebook)) {
            FacebookAdapter.init(application);
        }
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Appsfly)) {
            AppsflyAdapter.init(application);
        }

        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Firebase)) {
            FirebaseAdapter.init(application);
        }

        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Umeng)) {
            UmengAdapter.init(application);
        }

        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Toutiao)) {
            ToutiaoAdapter.init(application);
        }
    }

    public static void routeEvent(String category, String event) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Firebase)) {
            // Firebase gets the event name as the parameter key with an empty value.
            FirebaseAdapter.logEventWithLabel(category, event, "");
        }

        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Umeng)) {
            // Umeng gets an event named category with label event.
            UmengAdapter.logEvent(category, event);
        }
    }

    public static void routeEventWithLabel(String category, String event, String label) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Firebase)) {
            FirebaseAdapter.logEventWithLabel(category, event, label);
        }

        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Umeng)) {
            // Umeng replaces an empty label with the event name.
            UmengAdapter.logEventWithLabel(category, event, label);
        }

    }

    public static void routeEventWithValue(String category, String event, long value) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Firebase)) {
            FirebaseAdapter.logEventWithValue(category, event, value);
        }

        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Umeng)) {
            // Umeng narrows the long value to int.
            UmengAdapter.logEventWithValue(category, event, value);
        }
    }


    public static void routeBundleEvent(String category, Bundle bundle) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Firebase)) {
            // Only Firebase receives bundle events.
            FirebaseAdapter.logBundleEvent(category, bundle);
        }
    }


    public static void routeAppsflyEvent(String category, String event) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Appsfly)) {
            // Category and event become AppsflyAdapter's event and value, combined into the name
            // category_event.
            AppsflyAdapter.logEvent(category, event);
        }
    }

    public static void routeFacebookEvent(String event, String label) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Facebook)) {
            FacebookAdapter.logEvent(event, label);
        }
    }

    public static void routeFacebookBundleEvent(String category, Bundle bundle) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Facebook)) {
            FacebookAdapter.logBundleEvent(category, bundle);
        }
    }

    public static void routeUserProperty(String name, String value) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Firebase)) {
            // FirebaseAdapter.logEvent sets a user property, which is how properties reach
            // Firebase.
            FirebaseAdapter.logEvent(name, value);
        }
    }

    public static void routeResume(Context context) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Toutiao)) {
            // Only Toutiao is told about resume and pause.
            ToutiaoAdapter.onResume(context);
        }
    }

    public static void routePause(Context context) {
        if (PlatformRegistry.isPlatformEnabled(AnalyzePlatform.Toutiao)) {
            ToutiaoAdapter.onPause(context);
        }
    }
}
