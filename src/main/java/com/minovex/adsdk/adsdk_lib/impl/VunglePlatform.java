/*
 * Starts Vungle through VungleManager with the configured app id whenever VungleManager's init
 * state is not yet Success.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformSDKInitState;
import com.minovex.adsdk.adsdk_lib.adplatform.vungle.VungleManager;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

class VunglePlatform extends AdPlatformAdapter {

    @Override
    protected String[] getRequiredClasses() {
        return new String[]{"com.vungle.warren.Vungle"};
    }

    public VunglePlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    public boolean loadTask(AdConfigManager configManager) {
        // Because this checks VungleManager's state instead of a local flag, every loadTask before
        // success calls init again, and true is returned as soon as init is called, without
        // waiting for its result.
        if (VungleManager.getPlatform().getInitState() != ADPlatformSDKInitState.Success) {
            String id = getAppId();
            if (id.length() > 0) {
                VungleManager.init(AdSdkManager.getAppContext(), id);
                return true;
            } else {
                AdLog.logMessage("error: vungle init without sdk key!");
                return false;
            }
        }
        return true;
    }
}
