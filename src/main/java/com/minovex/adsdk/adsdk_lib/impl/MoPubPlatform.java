/*
 * Starts MoPub SDK initialization on the main thread, with the configured id and a log level tied
 * to AdSdkConfig. loadTask reports true only after MoPub says the SDK is initialized; otherwise it
 * runs initMoPub, directly or posted to the main thread, and returns false. parseConfig calls
 * loadTask right away, so initialization begins as soon as the config is parsed. The completion
 * callback registers the reward listener.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.os.Looper;

import com.minovex.adsdk.adsdk_lib.AdSdkConfig;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.MopubRewardRegistry;
import com.minovex.adsdk.adsdk_lib.impl.util.MainThreadPoster;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;

import org.json.JSONObject;

class MoPubPlatform extends AdPlatformAdapter {

    public MoPubPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    public boolean loadTask(final AdConfigManager configManager) {
        if (MoPub.isSdkInitialized()) {
            return true;
        }

        // MoPub has to be initialized on the main thread
        boolean mainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (!mainThread) {
            MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
                @Override
                public void onHandler() {
                    initMoPub(configManager);
                }
            });
        } else {
            initMoPub(configManager);
        }
        // Initialization finishes asynchronously, so the call that starts it returns false; a
        // later call sees isSdkInitialized and returns true.
        return false;
    }

    @Override
    public void parseConfig(JSONObject params) {
        super.parseConfig(params);
        // The shared AdSdkManager instance is cast to AdConfigManager; the cast throws
        // ClassCastException if it is any other type.
        AdConfigManager configManager = (AdConfigManager) AdSdkManager.getInstance();
        loadTask(configManager);
    }

    private void initMoPub(AdConfigManager configManager) {
        // Logging is NONE when AdSdkConfig.enabled is true and DEBUG otherwise.
        MoPubLog.LogLevel logIevel = AdSdkConfig.enabled ? MoPubLog.LogLevel.NONE : MoPubLog.LogLevel.DEBUG;
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(getAppId()).withLogLevel(logIevel)
        .build();
        MoPub.initializeSdk(configManager.getCurrentActivity(), sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                AdLog.logMessage("MoPub sdk onInitializationFinished");
                // Registration of the reward listener waits for this callback, so it happens only
                // after the SDK is ready.
                MopubRewardRegistry.registerListener();
            }
        });
    }

}
