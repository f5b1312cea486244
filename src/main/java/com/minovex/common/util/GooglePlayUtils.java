/*
 * Opens the Play Store app on this app's listing and reports whether the launch went through;
 * isAvailable is the same call under a second name, so calling it also starts the activity.
 */
package com.minovex.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GooglePlayUtils {

    /**
     * Opens this app's Play Store listing; false when the Play Store cannot be started.
     */
    public static boolean isGooglePlayAvailable(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            // Pinning the Play Store package makes startActivity throw when that app is missing,
            // rather than offering another handler for market links.
            intent.setPackage("com.android.vending");
            // Needed because context may be a non-activity context such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAvailable(Context context) {
        return isGooglePlayAvailable(context);
    }
}
