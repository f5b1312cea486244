/*
 * On the first loadTask, registers a test device id through FacebookUtils, unless
 * AdSdkConfig.isEnabled() returns true. The id comes from getSdkVersion, which resolves the
 * "deviceID" config value, so parseConfig has to run before loadTask.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.text.TextUtils;

import com.minovex.adsdk.adsdk_lib.AdSdkConfig;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.facebook.FacebookUtils;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

import org.json.JSONObject;

class FacebookPlatform extends AdPlatformAdapter {
    String deviceId = "";
    static boolean initialized;

    public FacebookPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    public boolean loadTask(AdConfigManager configManager) {
        if (!initialized) {
            // The flag is set before any checks, so the test device step is attempted at most once
            // per process.
            initialized = true;

            if (AdSdkConfig.isEnabled()) {
                return true;
            }

            String id = getSdkVersion();
            if (id.length() > 0) {
                AdLog.logMessage("facebook AddTestDevice: "+ id);
                FacebookUtils.addTestDevice(id);
            }
        }
        return true;
    }

    @Override
    public String getSdkVersion() {
        // An empty config value gives ""; "auto" is replaced by FacebookUtils' device id, or "" if
        // that is empty; any other value is returned unchanged.
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        } else if (deviceId.equals("auto")) {
            String id = FacebookUtils.getDeviceId(AdSdkManager.getAppContext());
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
        // Only deviceID is read here; the base parseConfig is not called.
        deviceId = JsonUtils.getString(params, "deviceID");
    }


}
