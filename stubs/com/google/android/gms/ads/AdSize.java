// Stand-in for Google Mobile Ads (AdMob): banner sizes in dp (width -1 = full screen width).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /**
     * Here SMART_BANNER stays 50 dp; AdMob uses 32, 50 or 90 dp by screen height.
     */
    public static final AdSize BANNER = new AdSize(320, 50), SMART_BANNER = new AdSize(-1, 50);
    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return width < 0 ? context.getResources().getDisplayMetrics().widthPixels : Math.round(width * density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
