/*
 * Initializes the AdColony SDK through AdColonyHelper, using the app id and ad unit ids from the
 * base adapter, and reports success to the caller of loadTask. The static flag is shared by every
 * instance, so once configuration has succeeded, later calls on any AdColonyPlatform object skip
 * it.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.adplatform.adcolony.AdColonyHelper;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

class AdColonyPlatform extends AdPlatformAdapter {

    static boolean initialized;

    @Override
    protected String[] getRequiredClasses() {
        return new String[]{"com.adcolony.sdk.AdColony"};
    }

    public AdColonyPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    public boolean loadTask(AdConfigManager configManager) {
        if (!initialized) {
            String id = getAppId();
            String[] ids = getAdUnitIds(configManager);
            // Both a non-empty app id and a non-null unit id array are required; otherwise the
            // flag stays false, so a later loadTask tries again.
            if (id.length() > 0 && ids != null) {
                // When configure fails, AdColony is passed to configManager.addPlatform and false
                // is returned without setting the flag.
                if (!AdColonyHelper.configure(configManager.getCurrentActivity(), id, ids)){
                    AdLog.logMessage("error: AdColony init failed, may be lack of activity");
                    configManager.addPlatform(ADPlatform.AdColony);
                    return false;
                }
                initialized = true;
                return true;
            } else {
                AdLog.logMessage("error: AdColony init without appID or ids");
                initialized = false;
                return false;
            }
        }
        return true;
    }

}
