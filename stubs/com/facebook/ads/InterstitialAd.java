// Stand-in for Facebook Audience Network: full-screen ad; loads at once, a show reports displayed,
// impression, dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        handler.post(() -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        // No ad screen opens here; displayed, impression and dismissed are all posted at once,
        // while Audience Network reports dismissed only when the user closes the ad.
        handler.post(() -> {
            if (adListener instanceof InterstitialAdExtendedListener) ((InterstitialAdExtendedListener) adListener).onInterstitialDisplayed(this);
            if (adListener != null) adListener.onLoggingImpression(this);
        });
        handler.post(() -> {
            if (adListener instanceof InterstitialAdExtendedListener) ((InterstitialAdExtendedListener) adListener).onInterstitialDismissed(this);
        });
        return true;
    }

    @Override
    public void destroy() {
        loaded = false;
        handler.removeCallbacksAndMessages(null);
    }
}
