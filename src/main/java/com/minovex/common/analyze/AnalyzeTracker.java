/*
 * Static entry point for analytics. Each track call is gated by a global switch, optionally
 * logged, then handed to PlatformRouter, which forwards it to whichever platforms PlatformRegistry
 * marks as enabled. init stores the Application and initializes the enabled platforms. The
 * adapters later fetch that Application through getContext, so init should run before any event is
 * tracked. Tracking stays off until setEnabled(true).
 */
package com.minovex.common.analyze;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.debug.log.Logger;

public final class AnalyzeTracker {

    private static boolean enabled = false;
    private static boolean debugLogging = false;
    private static Application application;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setDebugLogging(boolean isDebugLogging) {
        AnalyzeTracker.debugLogging = isDebugLogging;
    }

    /**
     * Returns null until init has run; the Appsfly, Facebook and Umeng adapters pass this context
     * to their SDKs.
     */
    public static Context getContext() {
        return application;
    }

    /**
     * Only platforms enabled at this moment are initialized. Enabling one later routes events to
     * it without calling its init.
     */
    public static void init(Application appInstance) {
        application = appInstance;
        PlatformRouter.initAll(application);
    }


    /**
     * Firebase gets an event named by category with a parameter named by event and an empty value.
     * Umeng gets category with label event.
     */
    public static void trackEvent(String category, String event) {
        if (!enabled)
            return;
        if (debugLogging) {
            Logger.e("Analyze", "firebase:" + category + "\t\t" + event);
        }
        PlatformRouter.routeEvent(category, event);
    }

    public static void trackEventWithLabel(String category, String event, String label) {
        if (!enabled)
            return;
        if (debugLogging) {
            Logger.e("Analyze", "firebase:" + category + "\t\t" + event
                    + "\t\t" + label);
        }
        PlatformRouter.routeEventWithLabel(category, event, label);
    }

    public static void trackEventWithValue(String category, String event, long value) {
        if (!enabled)
            return;
        if (debugLogging) {
            Logger.e("Analyze", "firebase:" + category + "\t\t" + event
                    + "\t\t" + value);
        }
        PlatformRouter.routeEventWithValue(category, event, value);
    }

    public static void trackBundleEvent(String category, Bundle bundle) {
        // A null bundle is dropped before routing, and only Firebase receives bundle events.
        if (!enabled || bundle == null)
            return;
        if (debugLogging) {
            String bundleText = bundle.toString();
            Logger.e("Analyze", "trackEvents:" + category + "\t\t" + bundleText);
        }
        PlatformRouter.routeBundleEvent(category, bundle);
    }


    public static void trackFacebookEvent(String event, String label) {
        if (!enabled)
            return;
        if (debugLogging) {
            Logger.e("Analyze", "facebook:" + event + "\t\t" + label);
        }
        PlatformRouter.routeFacebookEvent(event, label);
    }

    public static void trackFacebookBundleEvent(String category, Bundle bundle) {
        if (!enabled || bundle == null)
            return;
        if (debugLogging) {
            Logger.e("Analyze", "trackFacebookEvents:" + category + ", count = " + bundle.size());
        }
        PlatformRouter.routeFacebookBundleEvent(category, bundle);
    }

    /**
     * Appsfly records this as an event named event_value; for example ("level","5") becomes
     * "level_5".
     */
    public static void trackAppsflyEvent(String event, String value) {
        if (!enabled)
            return;
        if (debugLogging) {
            Logger.e("Analyze", "appsfly:" + event + "\t\t" + value);
        }
        PlatformRouter.routeAppsflyEvent(event, value);
    }

    /**
     * Unlike the track methods, this and the two lifecycle calls below ignore the enabled flag and
     * go straight to the router.
     */
    public static void setUserProperty(String name, String value) {
        PlatformRouter.routeUserProperty(name, value);
    }

    /**
     * Only Toutiao reacts to resume and pause.
     */
    public static void onResume(Context context) {
        PlatformRouter.routeResume(context);
    }

    public static void onPause(Context context) {
        PlatformRouter.routePause(context);
    }
}
