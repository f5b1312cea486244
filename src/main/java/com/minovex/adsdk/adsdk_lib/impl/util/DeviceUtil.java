/*
 * Reports a device as a tablet when its screen layout size class, masked from the configuration,
 * is large or bigger.
 */
package com.minovex.adsdk.adsdk_lib.impl.util;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtil {
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
