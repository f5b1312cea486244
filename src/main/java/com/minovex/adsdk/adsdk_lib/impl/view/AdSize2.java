/*
 * Holds the pixel width and height of an ad slot, filled in by configure from the constructor;
 * subclasses override configure to pick other sizes. The tablet flag passed to configure is read
 * from the device only in debug builds and is 0 otherwise. getHeight feeds the popup height used
 * by BaseAdView.
 */
package com.minovex.adsdk.adsdk_lib.impl.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.minovex.adsdk.adsdk_lib.AdSdkConfig;
import com.minovex.adsdk.adsdk_lib.impl.util.DeviceUtil;

public abstract class AdSize2 {
    protected int useTablet = 0;
    protected int width = 0;
    protected int height = 0;

    public AdSize2(Context context) {
        if (!AdSdkConfig.isDebug()) {
            useTablet = 0;
        } else {
            useTablet = DeviceUtil.isTablet(context) ? 1 : 0;
        }

        // configure runs inside the constructor, so an override runs before the subclass's own
        // field initialisers.
        configure(context, useTablet);
    }

    protected void configure(Context context, int useTablet) {
        // 默认配置320x50，Banner广告
        this.width = dpToPx(context, 320);
        this.height = dpToPx(context, 50);
    }

    public abstract Object createAd();

    public int getHeight() {
        return height;
    }

    /**
     * For example, 50 dp at density 2.0 gives 100 px; the fractional part of the float result is
     * truncated.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.widthPixels;
    }
}
