// Stand-in for Google Mobile Ads (AdMob): the shared rewarded video; loads at once, and a show plays out
// opened, started, completed, rewarded (one unit), closed.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private String loadedUnitId;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loadedUnitId != null;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        // Loading always succeeds here and never calls onRewardedVideoAdFailedToLoad, unlike
        // AdMob, which fetches an ad over the network and may fail.
        MobileAds.post(() -> {
            loadedUnitId = adUnitId;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public void show() {
        if (loadedUnitId == null) return;
        loadedUnitId = null;
        // The reward is fixed here, while AdMob takes it from the ad unit's settings.
        final RewardItem reward = new RewardItem() {
            public String getType() {
                return "reward";
            }

            public int getAmount() {
                return 1;
            }
        };
        MobileAds.post(() -> {
            if (listener != null) listener.onRewardedVideoAdOpened();
        }, () -> {
            if (listener != null) listener.onRewardedVideoStarted();
        }, () -> {
            if (listener != null) listener.onRewardedVideoCompleted();
        }, () -> {
            if (listener != null) listener.onRewarded(reward);
        }, () -> {
            if (listener != null) listener.onRewardedVideoAdClosed();
        });
    }

    public void destroy(Context context) {
        loadedUnitId = null;
    }
}
