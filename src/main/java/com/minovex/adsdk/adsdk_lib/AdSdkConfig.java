/*
 * Global static switches for the ad SDK: an enable flag, a debug flag, per-platform enabling
 * through ADConfigUtils, and placement setup through AdPlatformAdapter. Placement lists come from
 * ABTestManager's "placements" config value, and sample counts are looked up by key.
 */
package com.minovex.adsdk.adsdk_lib;

import com.minovex.adsdk.adsdk_lib.impl.ABTestManager;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformAdapter;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

import java.util.HashMap;
import java.util.Map;

public class AdSdkConfig {

    public static Boolean enabled = true;
    public static Boolean debug = false;

    private static Map<String, Integer> sampleCounts = new HashMap<>(0);

    public static Boolean isEnabled() {
        return enabled;
    }
    public static void setEnabled(Boolean enabled) {
        AdSdkConfig.enabled = enabled;
    }
    public static void enablePlatform(ADPlatform platform, boolean enable) {
        ADConfigUtils.EnableADPlatform(platform, enable);
    }

    public static void setDebug(boolean debug) {
        AdSdkConfig.debug = debug;
    }
    public static Boolean isDebug() {
        return debug;
    }


    public static String getPlacements() {// 广告位
        return ABTestManager.getConfigValue("placements");
    }


    public static void setPlacement(ADPlatform platform, String pos1Placement, String pos2Placement) {
        AdPlatformAdapter.setPlacement(platform, pos1Placement, pos2Placement);
    }
    /**
     * The key is the ad name with the platform's toString() value appended directly, with no
     * separator.
     */
    public static int getPlatformSampleCount(String adName, ADPlatform platform) {
        return getSampleCount(adName + platform);
    }

    /**
     * -1 distinguishes a key with no recorded count from a count of zero.
     */
    public static int getSampleCount(String adKey) {
        Integer i = sampleCounts.get(adKey);
        if (i == null) {
            return -1;
        } else {
            return i.intValue();
        }
    }
    public static String getVersion() {
        return "2.3.2-beta";
    }
}
