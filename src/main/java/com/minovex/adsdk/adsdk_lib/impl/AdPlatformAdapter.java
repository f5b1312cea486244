/*
 * Base for per-platform ad adapters. It holds an app ID and sign taken from the platform's config
 * entry, falling back to process-wide settings keyed by platform. It gathers ad unit ids for its
 * platform from the config manager and checks by reflection that the platform's classes can be
 * loaded. Subclasses supply loadTask and may list their required classes.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class AdPlatformAdapter {
    ADPlatform platform = ADPlatform.None;
    private String appId = "";
    private String appSign = "";

    public AdPlatformAdapter(ADPlatform platform) {
        this.platform = platform;
    }

    /**
     * Static and shared by every adapter, created on the first putSetting; each key is the
     * platform string, an underscore and the setting key, as built below.
     */
    private static HashMap<String, String> settings;
    public static void putSetting(ADPlatform platform, String key, String val) {
        if (settings == null) {
            settings = new HashMap<>();
        }
        String platformKey = ADConfigUtils.GetADPlatformString(platform) + "_" + key;
        settings.put(platformKey, val);
    }
    public static void setPlacement(ADPlatform platform, String appId, String appSign) {
        putSetting(platform, "appID", appId);
        putSetting(platform, "appSign", appSign);
    }

    public static String getSetting(ADPlatform platform, String key) {
        if (settings == null) {
            return "";
        }
        String platformKey = ADConfigUtils.GetADPlatformString(platform) + "_" + key;
        String res = settings.get(platformKey);
        // A missing map, a missing key and an empty value all yield "".
        if (TextUtils.isEmpty(res)) {
            return "";
        }
        return res;
    }

    public abstract boolean loadTask(AdConfigManager config);

    public String getSdkVersion() {
        // todo 子类重载
        return "";
    }

    protected String[] getRequiredClasses() {
        // todo 要求子类重载
        return null;
    }

    public void onShowChanged(Activity sender, boolean show) { }

    public void parseConfig(JSONObject jSetting) {
        String appId = JsonUtils.getString(jSetting, "appID");
        // Only non-empty values overwrite, so a config entry without appID or appSign keeps the
        // earlier value.
        if (appId.length() > 0)
            this.appId = appId;

        String appSign = JsonUtils.getString(jSetting, "appSign");
        if (appSign.length() > 0)
            this.appSign = appSign;
    }

    public String getAppId() {
        // Falls back to the static settings and caches a non-empty result; while the value stays
        // empty, the lookup repeats on each call.
        if (appId.length() == 0) {
            appId = getSetting(platform, "appID");
        }
        return appId;
    }

    public String getAppSign() {
        if (appSign.length() == 0) {
            appSign = getSetting(platform, "appSign");
        }
        return appSign;
    }

    public String[] getAdUnitIds(AdConfigManager config) {
        List<String> list = new ArrayList<String>();
        config.collectTaskIds(platform, list);

        // Returns null, not an empty array, when the manager has no tasks for this platform.
        if (list.size() == 0) return null;

        String[] units = new String[list.size()];
        list.toArray(units);
        return units;
    }

    public boolean checkDependencies() {
        String[] classes = getRequiredClasses();
        // Without a required list the dependencies count as met; otherwise the first class that
        // cannot be loaded fails the whole check.
        if (classes == null || classes.length == 0) {
            return true;
        }

        for (int i=0;i<classes.length;i++) {
            String className = classes[i];

            try {
                Class.forName(className);
            } catch (ClassNotFoundException e) {
                AdLog.logMessage(className + " not found!");
                return false;
            }
        }

        return true;
    }
}
