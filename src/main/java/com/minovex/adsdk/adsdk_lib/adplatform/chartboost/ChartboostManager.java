/*
 * Holds the process-wide Chartboost state: one init tracker shared by every ad, the SDK delegate,
 * and a registry of ads keyed by app id. initSdk runs its body only when beginInit returns true,
 * installing a new delegate before starting the SDK through ChartboostStarter. Ads read the init
 * state through getAdPlatform.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.chartboost;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.AdPlatformInitManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;

import java.util.HashMap;

public class ChartboostManager {

    static AdPlatformInitManager adPlatform = new AdPlatformInitManager();

    public static AdPlatformInitManager getAdPlatform() {
        return adPlatform;
    }

    public static void initSdk(String appId, String appSignature) {
        if (!adPlatform.beginInit()) return;

        // Must come before setDelegate, since delegate is null until it runs.
        createDelegate();
        Chartboost.setDelegate(delegate);
        ChartboostStarter.start(AdSdkManager.getApplication(), AdSdkManager.getAppContext(), appId, appSignature);

        AdLog.logMessage("interstitial InitSDK setDelegate:" + delegate);
    }

    private static ChartboostDelegate delegate;

    private static void createDelegate() {
        delegate = new ChartboostDelegate() {

        };
    }

    /**
     * One entry per app id: registering again with the same id replaces the earlier ad.
     */
    private static HashMap<String, ChartboostListener> adListeners = new HashMap<String, ChartboostListener>();

    public static void registerAd(String appId, ChartboostListener ad) {
        adListeners.put(appId, ad);
    }

    public static void unregisterAd(String appId) {
        adListeners.remove(appId);
    }

}
