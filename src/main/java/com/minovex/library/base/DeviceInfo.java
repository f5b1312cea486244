/*
 * Builds one line of brand, model, SDK level, release name and primary ABI from the Build
 * constants.
 */
package com.minovex.library.base;

import android.os.Build;

/**
 * Device text for crash reports.
 */
public class DeviceInfo {

    public static String describe() {
        return "brand: " + Build.BRAND + ", model: " + Build.MODEL + ", sdk: " + Build.VERSION.SDK_INT
                + ", release: " + Build.VERSION.RELEASE + ", abi: " + Build.CPU_ABI;
    }
}
