/*
 * Picks a Facebook banner size from the tablet flag and converts it to a pixel width and height,
 * using the full screen width when the SDK size has no positive width.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.facebook;

import android.content.Context;

import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;

public class FacebookBannerSize extends AdSize2 {
    public FacebookBannerSize(Context context) {
        super(context);
    }

    @Override
    public void configure(Context context, int width_dp) {
        com.facebook.ads.AdSize adSize = (com.facebook.ads.AdSize) createAd();
        // A width of zero or less means the SDK size fixes only the height, so the banner spans
        // the screen width.
        if (adSize.getWidth() <= 0) {
            this.width = AdSize2.getScreenWidth(context);
        } else {
            this.width = dpToPx(context, adSize.getWidth());
        }
        this.height = dpToPx(context, adSize.getHeight());
    }

    @Override
    public Object createAd() {
        // A useTablet value of 1 selects the 90-dp-high banner; any other value gives the 50-dp
        // one.
        if (useTablet == 1) {
            return com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        } else {
            return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        }
    }
}
