// Stand-in for Google Mobile Ads (AdMob): a native ad with plain placeholder assets.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class UnifiedNativeAd {
    private final String adUnitId;

    public UnifiedNativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * These return fixed text, and getBody the ad unit id, instead of the served ad's assets.
     */
    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return new Image();
    }

    public void destroy() {
    }

    public static class Image {
        public Drawable getDrawable() {
            return new ColorDrawable(0xFFCCCCCC);
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
