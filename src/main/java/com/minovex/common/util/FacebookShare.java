/*
 * Opens a Facebook page through the Facebook app when possible, else through its web address. It
 * logs which route was taken and whether the app package is installed. DeviceUtils.canOpen reports
 * whether a URI could be opened; logFacebookOpenLink(true) marks the web route and false marks the
 * app route.
 */
package com.minovex.common.util;

import android.content.Context;
import android.content.Intent;

import com.minovex.analytics.Analytics;

public class FacebookShare {

    public static void syncFacebookState(Context context) {
        // The web address is tried only when the app deep link fails; if both fail, only the
        // install flag is logged.
        if (!DeviceUtils.canOpen(context, "fb://page/100000000000000")) {
            if (DeviceUtils.canOpen(context, "https://www.facebook.com/ExamplePage/")) {
                Analytics.FacebookOpenEvents.logFacebookOpenLink(true);
            }
        } else {
            Analytics.FacebookOpenEvents.logFacebookOpenLink(false);
        }
        Analytics.FacebookOpenEvents.logInstallFb(
                DeviceUtils.isPackageInstalled(context, "com.facebook.katana"));
    }

    public static void openFacebook(Context context, String urlApp, String urlUrl) {
        boolean openedSuccess = false;
        boolean facebookInstalled = DeviceUtils.isPackageInstalled(context, "com.facebook.katana");
        // The app link and the package-pinned intent are only tried when the app is installed.
        if (facebookInstalled) {
            openedSuccess = DeviceUtils.canOpen(context, urlApp);
            if (!openedSuccess) {
                openedSuccess = startIntent(true, context, urlUrl);
            }
        }

        if (!openedSuccess) {
            if (DeviceUtils.canOpen(context, urlUrl)) {
                Analytics.FacebookOpenEvents.logFacebookOpenLink(true);
            }
        } else {
            Analytics.FacebookOpenEvents.logFacebookOpenLink(false);
        }
        Analytics.FacebookOpenEvents.logInstallFb(facebookInstalled);
    }

    /**
     * Any failure, such as no matching activity, returns false instead of throwing.
     */
    private static boolean startIntent(boolean isPackage, Context context, String uri) {
        try {
            Intent intent = DeviceUtils.createIntent(uri);
            if (isPackage) {
                intent.setPackage("com.facebook.katana");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
