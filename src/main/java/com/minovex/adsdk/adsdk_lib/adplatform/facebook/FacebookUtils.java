/*
 * Reads the Audience Network test-device hash stored on this device and registers test device ids
 * with Facebook's AdSettings.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.facebook;

import android.content.Context;

import com.facebook.ads.AdSettings;

// Facebook 测试设备
public class FacebookUtils {
    // Audience Network 保存的本机测试设备哈希id, 没有时为 ""
    public static String getDeviceId(Context context) {
        return context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE).getString("deviceIdHash", "");
    }

    public static void addTestDevice(String id) {
        // The id is passed straight to AdSettings.
        AdSettings.addTestDevice(id);
    }
}
