/*
 * Connects the AppsFlyer SDK to the analytics layer. init reads the device id from AnalyzeConfig
 * and starts the SDK once, registering a conversion callback that forwards results to the listener
 * set through setListener. The listener is read each time a callback fires, so it may be set
 * before or after init. logEvent sends events to the SDK using the context held by AnalyzeTracker.
 */
package com.minovex.common.analyze;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

class AppsflyAdapter {

    private static AppsflyListener listener;
    private static boolean initialized = false;
    private static boolean resetPending = false;

    public static void init(Application application) {
        String deviceId = AnalyzeConfig.getValue(AnalyzePlatform.Appsfly, "deviceId");
        initSdk(application, deviceId);
    }

    /**
     * Synchronized together with the initialized flag, so repeated or concurrent calls start the
     * SDK at most once. A null application or device id returns before the flag is set, so a later
     * call can still start it.
     */
    private static synchronized void initSdk(Application application, String deviceId) {
        if (initialized
                || application == null
                || deviceId == null)
            return;
        initialized = true;

        com.appsflyer.AppsFlyerConversionListener callback = new com.appsflyer.AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> data) {
                // Each callback checks for a listener because results may arrive before one is
                // registered; with none set, the result is dropped.
                if (listener != null) {
                    listener.onConversionDataSuccess(data);
                }
            }

            @Override
            public void onInstallConversionFailure(String error) {
                if (listener != null) {
                    listener.onConversionDataFail(error);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
                if (listener != null) {
                    listener.onAppOpenAttribution(data);
                }
            }

            @Override
            public void onAttributionFailure(String error) {
                if (listener != null) {
                    listener.onAppOpenAttributionFail(error);
                }
            }
        };

        // The device id becomes the SDK's customer user id and is set before init and
        // startTracking.
        com.appsflyer.AppsFlyerLib.getInstance().setCustomerUserId(deviceId);
        com.appsflyer.AppsFlyerLib.getInstance().setDebugLog(false);
        com.appsflyer.AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", callback, application);
        com.appsflyer.AppsFlyerLib.getInstance().startTracking(application);
        if (resetPending) {
            resetPending = false;
            com.appsflyer.AppsFlyerLib.getInstance().startTracking(application, "YOUR_APPSFLYER_DEV_KEY");
        }
    }

    public static void setListener(AppsflyListener listenerCallback) {
        listener = listenerCallback;
    }

    /**
     * The value serves as the event name's suffix and as both key and value of the single
     * parameter, so ("level","5") sends "level_5" with {"5":"5"}.
     */
    public static void logEvent(String event, String value) {
        Map<String, Object> color = new HashMap<>();
        color.put(value, value);


        com.appsflyer.AppsFlyerLib
                .getInstance()
                .trackEvent(AnalyzeTracker.getContext(), event + "_" + value, color);
    }
}
