/*
 * Treats the Tencent ad platform as ready once an app id is configured and, on Android 6.0 and
 * later, the phone state, external storage write and fine location permissions are granted. It
 * calls no SDK initializer itself. loadTask returns the static flag, which is cleared on failure
 * so that a later call checks again.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

class TencentPlatform extends AdPlatformAdapter {
    static boolean initialized;

    @Override
    protected String[] getRequiredClasses() {
        return new String[]{
            "com.qq.e.ads.ADActivity"
        };
    }

    public TencentPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    public boolean loadTask(AdConfigManager configManager) {
        if (!initialized) {
            initialized = true;
            String id = getAppId();
            if (id.length() > 0) {
                initialized = true;
                // Before API 23, permissions are granted at install time, so the runtime check is
                // skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    initialized = checkPermissions(AdSdkManager.getAppContext());
                }
            } else {
                initialized = false;
            }
        }
        return initialized;
    }

    /**
     * Checks the three permissions in order, stops at the first one missing and logs its name; for
     * example, with phone state granted but storage denied, location is never checked.
     */
    private boolean checkPermissions(Context context) {
        if (context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            AdLog.logMessage("Tencent gdt init fail: no permission of READ_PHONE_STATE");
            return false;
        }

        if (context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            AdLog.logMessage("Tencent gdt init fail: no permission of WRITE_EXTERNAL_STORAGE");
            return false;
        }

        if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            AdLog.logMessage("Tencent gdt init fail: no permission of ACCESS_FINE_LOCATION");
            return false;
        }

        return true;
    }

}
