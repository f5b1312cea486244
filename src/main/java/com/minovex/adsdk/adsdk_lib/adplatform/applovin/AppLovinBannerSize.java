/*
 * Sizes an AppLovin banner in pixels: createAd always returns the standard banner size, and
 * configure turns its dp width, or the screen width, and its dp height into the pixel fields.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.applovin;

import android.content.Context;

import com.applovin.sdk.AppLovinAdSize;
import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;

public class AppLovinBannerSize extends AdSize2 {
    public AppLovinBannerSize(Context context) {
        super(context);
    }


    @Override
    public void configure(Context context, int width) {
        AppLovinAdSize applovinSize = (AppLovinAdSize) createAd();
        // Non-positive ad width means the banner spans the full screen width
        if (applovinSize.getWidth() > 0) {
            this.width = dpToPx(context, applovinSize.getWidth());
        } else {
            this.width = getScreenWidth(context);
        }
        // Height uses BANNER, the same constant createAd returns, converted from dp with dpToPx.
        height = dpToPx(context, AppLovinAdSize.BANNER.getHeight());
    }


    @Override
    public Object createAd() {
        return AppLovinAdSize.BANNER;
    }
}
