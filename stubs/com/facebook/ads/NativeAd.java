// Stand-in for Facebook Audience Network: native ad; loads at once with plain placeholder assets.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private NativeAdListener adListener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded(this);
                adListener.onMediaDownloaded(this);
            }
        });
    }

    /**
     * These getters return fixed text, and the body is the placement id, where Audience Network
     * returns the loaded ad's own assets.
     */
    public String getAdChoicesText() {
        return "AdChoices";
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdvertiserName() {
        return "Ad";
    }

    public String getAdBodyText() {
        return placementId;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        registerViewForInteraction(view, mediaView, clickableViews);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        // The impression is logged on registration, not when the ad actually shows on screen.
        if (adListener != null) adListener.onLoggingImpression(this);
        for (View v : clickableViews) v.setOnClickListener(c -> {
            if (adListener != null) adListener.onAdClicked(this);
        });
    }

    @Override
    public void destroy() {
        loaded = false;
    }
}
