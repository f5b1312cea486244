// Stand-in for Google Mobile Ads (AdMob): full-screen ad; loads at once, a show reports opened then closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(() -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        // No ad appears; onAdClosed follows at once, whereas AdMob waits until the user dismisses
        // the ad.
        MobileAds.post(() -> {
            if (adListener != null) adListener.onAdOpened();
        }, () -> {
            if (adListener != null) adListener.onAdClosed();
        });
    }
}
