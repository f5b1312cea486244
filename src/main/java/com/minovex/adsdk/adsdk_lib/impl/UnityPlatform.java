/*
 * Initializes Unity Ads through UnityAdsRouter once per process with the configured app id,
 * passing a test mode read from the config's "testMode" key, which defaults to false.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.unity.UnityAdsRouter;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

import org.json.JSONObject;

class UnityPlatform extends AdPlatformAdapter{

    boolean testMode = false;

    static boolean initialized;

    @Override
    protected String[] getRequiredClasses() {
        return new String[]{"com.unity3d.ads.UnityAds"};
    }

    public UnityPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    public boolean loadTask(AdConfigManager configManager) {
        if (!initialized) {
            // The flag is cleared again when the id is empty, so loadTask returns false and a
            // later call retries; after initialize has been called, later calls return true.
            initialized = true;
            String id = getAppId();
            if (id.length() > 0) {
                UnityAdsRouter.initialize(AdSdkManager.getApplication(), AdSdkManager.getAppContext(), id, testMode);
            } else {
                AdLog.logMessage("error: unityads init without appID");
                initialized = false;
                return false;
            }
        }
        return true;
    }

    @Override
    public void parseConfig(JSONObject params) {
        super.parseConfig(params);
        // testMode takes effect only if it is set before loadTask first initializes, so a later
        // parseConfig does not change an SDK that has already started.
        testMode = JsonUtils.getBoolean(params, "testMode", false);
    }

}
