/*
 * Initializes the Google Mobile Ads SDK once per process with the configured app id, and exposes
 * an optional test device id read from the "deviceID" config key.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.admob.AdMobUtils;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

import org.json.JSONObject;

class AdmobPlatform extends AdPlatformAdapter{
    String deviceId = "";

    static boolean initialized;

    public AdmobPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    public boolean loadTask(AdConfigManager configManager) {
        if (!initialized) {
            // The flag is set before the id check, so with an empty app id initialization is
            // skipped and later calls still return true without retrying.
            initialized = true;
            String id = getAppId();
            if (id.length() > 0) {
                AdLog.logMessage("Admob Initialize: "+ id);
                MobileAds.initialize(AdSdkManager.getAppContext(), id);
            }
        }
        return true;
    }

    @Override
    public String getSdkVersion() {
        // Resolves the device id: an empty config value gives "", the value "auto" is replaced by
        // AdMobUtils' hashed Android id (or "" if that is empty), and any other value is returned
        // as given.
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        } else if (deviceId.equals("auto")) {
            String id = AdMobUtils.getHashedAndroidId(AdSdkManager.getAppContext());
            if (TextUtils.isEmpty(id)) {
                return "";
            } else {
                return id;
            }
        } else {
            return deviceId;
        }
    }

    @Override
    public void parseConfig(JSONObject params) {
        // Base fields are parsed first, then deviceID; until parseConfig runs, deviceId stays ""
        // and getSdkVersion returns "".
        super.parseConfig(params);
        deviceId = JsonUtils.getString(params, "deviceID");
    }

}
