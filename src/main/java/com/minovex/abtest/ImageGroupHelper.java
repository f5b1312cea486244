/*
 * Supplies a default scheme for a progress value and keeps a write-once stored image group for
 * legacy users, which resolveImageGroupNum reads back.
 */
package com.minovex.abtest;

import android.text.TextUtils;

import com.minovex.data.usage.AppUsageTracker;
import com.minovex.library.base.PrefsUtils;

public class ImageGroupHelper {
    /**
     * Each branch returns a scheme holding the constructor defaults with an empty configId.
     */
    static ABTestScheme schemeForProgress(int pId) {
        ABTestScheme d = new ABTestScheme();
        d.configId = "";
        if (pId < 40) {
            return d;
        }
        if (pId < 50) {
            return d;
        }
        if (pId < 60) {
            return d;
        }
        if (pId < 70) {
            return d;
        }
        if (pId < 80) {
            return d;
        }
        if (pId < 90) {
            d.imageGroupNum = "c";
            return d;
        }

        return d;
    }

    /**
     * Writes only for legacy users and only while the stored value is empty, so the first group
     * saved is the one kept.
     */
    public static void saveLocalGroupNum(String value) {
        if (!AppUsageTracker.isLegacyUser()) {
            return;
        }
        if (!TextUtils.isEmpty(loadLocalGroupNum())) {
            return;
        }
        PrefsUtils.putString("key_1_15_0_imageGroupNum", value);
    }

    static String loadLocalGroupNum() {
        return PrefsUtils.getString("key_1_15_0_imageGroupNum", "");
    }
}
