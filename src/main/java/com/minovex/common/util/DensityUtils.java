package com.minovex.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {
    public static int scaleDp(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int currentDensity = displayMetrics.densityDpi;
        // Integer division comes first: 480 dpi gives 3 * dp, but 240 dpi gives 1 * dp.
        return currentDensity / 160 * dp;
    }
}
