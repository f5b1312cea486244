/*
 * Sends events to Facebook App Events and sets up the Facebook SDK from the "facebookId" value in
 * AnalyzeConfig. Each log call creates a logger on AnalyzeTracker's context and requests a flush
 * right after logging the event.
 */
package com.minovex.common.analyze;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;

class FacebookAdapter {

    public static void logEvent(String event, String label) {
        AppEventsLogger logger
                = AppEventsLogger.newLogger(AnalyzeTracker.getContext());
        if (logger != null) {
            Bundle params = new Bundle();
            // The label is both the parameter's key and its value, so ("share","twitter") logs
            // "share" with {"twitter":"twitter"}.
            params.putString(label, label);
            logger.logEvent(event, params);
            logger.flush();
        }
    }


    public static void logBundleEvent(String category, Bundle params) {
        AppEventsLogger logger
                = AppEventsLogger.newLogger(AnalyzeTracker.getContext());
        if (logger != null) {
            logger.logEvent(category, params);
            logger.flush();
        }
    }


    public static void init(Application application) {
        String appId = AnalyzeConfig.getValue(AnalyzePlatform.Facebook, "facebookId");
        // Without an app id the SDK is left uninitialized. While Facebook is enabled, the id is
        // read from the key "facebook_facebookId".
        if (TextUtils.isEmpty(appId))
            return;

        com.facebook.FacebookSdk.setApplicationId(appId);
        com.facebook.FacebookSdk.sdkInitialize(application);
    }

}
