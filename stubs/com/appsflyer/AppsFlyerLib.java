// Stand-in for the AppsFlyer SDK: accepts the calls; with no attribution service it reports that conversion data is unavailable.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Map;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;
    private String customerUserId;
    private boolean debugLog;
    private AppsFlyerConversionListener listener;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) instance = new AppsFlyerLib();
        return instance;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    /**
     * Ignores devKey and context, keeping only the listener for startTracking.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        listener = conversionListener;
        return this;
    }

    public void startTracking(Application application) {
        startTracking(application, null);
    }

    public void startTracking(Application application, String devKey) {
        final AppsFlyerConversionListener current = listener;
        if (current != null) new Handler(Looper.getMainLooper()).post(() -> current.onInstallConversionFailure("attribution service not available"));
    }

    /**
     * Drops the event; the AppsFlyer SDK sends it to its servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
