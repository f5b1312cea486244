/*
 * Initializes Chartboost through ChartboostManager once both an app id and an app signature are
 * configured, and loadTask returns the static initialized flag as its result.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.adplatform.chartboost.ChartboostManager;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

class ChartboostPlatform extends AdPlatformAdapter {

    static boolean initialized;

    @Override
    protected String[] getRequiredClasses() {
        return new String[]{"com.chartboost.sdk.Chartboost"};
    }

    public ChartboostPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    public boolean loadTask(AdConfigManager configManager) {
        if (!initialized) {
            initialized = true;
            String id = getAppId();
            String sign = getAppSign();
            // If either value is empty, the flag is cleared, so loadTask returns false and a later
            // call tries again.
            if (id.length() > 0 && sign.length() > 0) {
                ChartboostManager.initSdk(id, sign);
            } else {
                initialized = false;
                AdLog.logMessage("error: chartboost init without appid or appsign!");
            }
        }
        return initialized;
    }

}
