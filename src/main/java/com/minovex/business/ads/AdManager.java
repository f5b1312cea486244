/*
 * Connects the ad SDK to the app. initSdk hands the SDK the contexts, forwards its analytics
 * events and user properties, and builds a config loader aimed at the ConfigAccessor host. init
 * marks that ads are wanted and preloads each placement. The preloadRequested flag links the two
 * calls: if the config result comes before init, init's own preload does the work. If it comes
 * after, a successful onResult preloads again.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.debug.log.Logger;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.SendADEventListener;
import com.minovex.adsdk.config.ConfigEventListener;
import com.minovex.adsdk.config.ConfigLoader;
import com.minovex.adsdk.network.AdConfigRequest;
import com.minovex.analytics.Analytics;
import com.minovex.business.ConfigAccessor;

/**
 * Starts the ad SDK with the bundled config (assets/ad_config.json, then the config server's) and
 * preloads the app's two placements.
 */
public class AdManager {
    /**
     * A placement whose group set is null at preload time is skipped.
     */
    private static final String[] PLACEMENTS = {"inter01", "reward01"};
    /**
     * Stays true after the first init call, so every later successful config result also triggers
     * preload.
     */
    private static boolean preloadRequested;

    public static void initSdk(Application app, Context context) {
        AdSdkManager.setContexts(app, context);
        AdSdkManager.setEventListener(new SendADEventListener() {
            @Override
            public void sendEvent(String name, Bundle params) {
                Analytics.logEventWithBundle(name, params);
            }

            @Override
            public void setUserProperties(String name, String value) {
                Analytics.setUserProperty(name, value);
            }
        });
        // Release and test host both get the config-B address plus a trailing slash, so the debug
        // flag selects no other endpoint.
        String host = ConfigAccessor.getConfigB() + "/";
        AdConfigRequest request = new AdConfigRequest.AdConfigRequestBuilder(context)
                .setReleaseHost(host)
                .setTestHost(host)
                .setDebugMode(false)
                .build();
        ConfigLoader loader = new ConfigLoader.ConfigLoaderBuilder(context)
                .setConfigName("ad_config.json")
                .setConfigSource(request)
                .setEventListener(new ConfigEventListener() {
                    @Override
                    public void sendEvent(String event, Bundle bundle) {
                        Analytics.logEventWithBundle(event, bundle);
                    }
                })
                .build();
        // onUnchanged does nothing; only a successful onResult can start a preload.
        AdSdkManager.getInstance().initialize(context, loader, new AdSdkManager.InitCallback2() {
            @Override
            public void onUnchanged() {
            }

            @Override
            public void onResult(boolean result) {
                Logger.log("AdManager", "ad config loaded: " + result);
                // A config that arrives after the splash asked for ads is loaded at once.
                if (result && preloadRequested) {
                    preload();
                }
            }
        });
    }

    public static void init() {
        preloadRequested = true;
        preload();
    }

    private static void preload() {
        // Ad-free users get no preloading; the check runs again on each call.
        if (AdConfig.isAdDisabled()) {
            return;
        }
        for (String id : PLACEMENTS) {
            IADGroupSet set = AdSdkManager.getInstance().getAdGroupSet(id);
            if (set != null) {
                // Each existing set gets retry-on-failure and request-on-consume switched on, then
                // a request is started.
                set.SetAutoRetryWhenFailed(true);
                set.SetAutoRequestWhenConsume(true);
                set.StartRequest();
            }
        }
    }

    /**
     * A null manager falls back to the singleton, so callers may pass null.
     */
    public static void setActivity(AdSdkManager manager, Activity activity) {
        (manager != null ? manager : AdSdkManager.getInstance()).setCurrentActivity(activity);
    }
}
