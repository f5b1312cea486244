/*
 * Initializes IronSource with the configured app id and the current activity, and forwards
 * activity resume and pause to the IronSource SDK after a successful initialization. Whether to
 * initialize is decided by IronSourceInitializer's state, while the static initialized flag only
 * gates the lifecycle forwarding in onShowChanged.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformSDKInitState;
import com.minovex.adsdk.adsdk_lib.adplatform.ironsource.IronSourceInitializer;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

class IronSourcePlatform extends AdPlatformAdapter {
    static boolean initialized;

    @Override
    protected String[] getRequiredClasses() {
        return new String[]{"com.ironsource.mediationsdk.IronSource"};
    }

    public IronSourcePlatform(ADPlatform adPlatform){
        super(adPlatform);
    }

    @Override
    public boolean loadTask(AdConfigManager configManager) {
        // Logs whether an activity is available, since initialization can fail without one.
        AdLog.logMessage(
            "ADPlatformSetting_IronSource init: activity == " + (configManager.getCurrentActivity() == null ? "null" : "ok"));

        // Any state other than Success, including one still in progress, leads to another
        // initialize call.
        if (IronSourceInitializer.getSdkState().getInitState() != ADPlatformSDKInitState.Success) {
            String id = getAppId();
            if (id.length() > 0) {
                // On failure, IronSource is passed to configManager.addPlatform and false is
                // returned.
                if (!IronSourceInitializer.initialize(configManager.getCurrentActivity(), id)){
                    AdLog.logMessage("error: ironsource init failed, may be lack of activity");
                    configManager.addPlatform(ADPlatform.IronSource);
                    return false;
                }
                initialized = true;
                return true;
            } else {
                AdLog.logMessage("error: ironsource init without appid");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onShowChanged(Activity activity, boolean onShow) {
        // Until a loadTask has succeeded, visibility changes are ignored.
        if (!initialized)
            return;

        if (onShow) {
            IronSource.onResume(activity);
        } else {
            IronSource.onPause(activity);
        }
    }
}
