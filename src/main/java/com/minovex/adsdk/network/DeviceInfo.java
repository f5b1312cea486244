/*
 * Reads the device and package details used as request defaults: the locale language, the SIM or
 * locale country, and the app's package name, version name and version code. Package info is
 * looked up once and cached in a static field for later calls.
 */
package com.minovex.adsdk.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceInfo {
    private static PackageInfo packageInfo;


    /**
     * A failed lookup leaves the cache null, so the next call tries again.
     */
    private static void loadPackageInfo(Context context) {
        if (packageInfo == null) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
        }
    }

    public static String getLanguage2() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }


    /**
     * Prefers the SIM country ISO code. A missing service, an empty value, or a thrown Exception
     * or Error falls back to the default locale's country.
     */
    public static String getSimCountry(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String simCountry = tm.getSimCountryIso();
                if (!TextUtils.isEmpty(simCountry)) return simCountry;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    public static String getVersionCode(Context context) {
        loadPackageInfo(context);
        // API 28 and above use the long version code, older releases the int field; both are
        // returned as decimal strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return packageInfo.getLongVersionCode() + "";
        } else {
            return packageInfo.versionCode + "";
        }
    }

    public static String getVersionName(Context context) {
        loadPackageInfo(context);
        return packageInfo.versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
