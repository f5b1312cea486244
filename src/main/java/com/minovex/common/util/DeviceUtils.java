/*
 * Small static helpers over an Android context: the screen-size class, the memory tier, whether a
 * package is present, starting a view intent for a uri string, and reading ANDROID_ID.
 */
package com.minovex.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * Tablet when the smallest screen width is at least 600dp, as the w600dp layouts assume.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    public static boolean isLowEndDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // A device counts as low-end when the system flags it as low RAM (that call exists from
        // API 19) or its per-app heap class is at most 128 MB: 128 gives true, 192 gives false.
        return (Build.VERSION.SDK_INT >= 19 && am.isLowRamDevice()) || am.getMemoryClass() <= 128;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details, since only the success of the lookup matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the uri in a new task; false when nothing could start it.
     */
    public static boolean canOpen(Context context, String uri) {
        try {
            Intent intent = createIntent(uri);
            // Needed to start an activity from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Intent createIntent(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * The device's ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
