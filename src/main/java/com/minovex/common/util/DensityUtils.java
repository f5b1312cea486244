package com.minovex.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {
    public static int scaleDp(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int currentDensity = displayMetrics.densityDpi;
        // Float division: 480 dpi gives 3 * dp, and 240 dpi gives 1.5 * dp, rounded.
        return Math.round(dp * currentDensity / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
