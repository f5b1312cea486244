/*
 * Sets the AppLovin SDK key, initializes the SDK and turns on verbose logging, at most once per
 * process through a static flag.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.applovin.AppLovinSdkHolder;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

class AppLovinPlatform extends AdPlatformAdapter {

    static boolean initialized;

    @Override
    protected String[] getRequiredClasses() {
        return new String[]{"com.applovin.sdk.AppLovinSdk"};
    }

    public AppLovinPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    public boolean loadTask(AdConfigManager configManager) {
        if (!initialized) {
            // The flag is set first and cleared again when the key is empty, so a missing key
            // returns false and the next loadTask retries, while a run with a key blocks later
            // attempts.
            initialized = true;
            String id = getAppId();
            if (id.length() > 0) {
                AppLovinSdkHolder.setAppKey(id);
                AppLovinSdkHolder.initSdk(AdSdkManager.getAppContext());
                AppLovinSdkHolder.setVerboseLogging("true");
            } else {
                AdLog.logMessage("error: applovin init without sdk key!");
                initialized = false;
                return false;
            }
        }
        return true;
    }
}
