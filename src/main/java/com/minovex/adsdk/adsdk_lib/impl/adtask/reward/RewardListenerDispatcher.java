/*
 * Fans out callbacks from AdMob's single shared RewardedVideoAd to per-ad-unit listeners.
 * AdMobRewardTask instances register under their ad unit id. The dispatcher attaches itself to the
 * shared ad when the first entry is added and detaches when the last is removed. Each callback
 * goes only to the listener stored under AdMobRewardTask.getCurrentAdUnitId(), the id of the
 * latest request, and callbacks with no matching entry are dropped.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;

import java.util.HashMap;

class RewardListenerDispatcher implements RewardedVideoAdListener {
    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    static RewardListenerDispatcher instance = null;

    /**
     * Maps ad unit id to listener. It is created on the first registerListener call, and
     * getCurrentListener treats null as having no listeners.
     */
    HashMap<String, RewardedVideoAdListener> listeners = null;

    private RewardListenerDispatcher() {
    }

    public static RewardListenerDispatcher getInstance() {
        if (instance == null) {
            instance = new RewardListenerDispatcher();
        }
        return instance;
    }

    private static RewardedVideoAd getRewardedVideoAd() {
        // The shared ad is looked up with the application context each time it is needed.
        return MobileAds.getRewardedVideoAdInstance(AdSdkManager.getAppContext());
    }

    public void registerListener(String adUnitId, RewardedVideoAdListener listener) {
        if (listeners == null) {
            this.listeners = new HashMap<>();
        }
        // A non-null listener adds or replaces the entry for its id. Registering the same id again
        // leaves the size unchanged, so the shared ad listener is not set a second time.
        if (listener != null) {
            this.listeners.put(adUnitId, listener);
            // Attaching happens only on the step to one entry. Example: adding A gives size 1 and
            // attaches; adding B gives size 2 and changes nothing on the shared ad.
            if (this.listeners.size() == 1) {
                RewardListenerDispatcher.getRewardedVideoAd().setRewardedVideoAdListener(this);
            }
        } else {
            this.listeners.remove(adUnitId);
            // This check runs even when the removed id was not present, so with an empty map the
            // shared listener is set to null again.
            if (this.listeners.size() == 0) {
                RewardListenerDispatcher.getRewardedVideoAd().setRewardedVideoAdListener(null);
            }
        }
    }

    public RewardedVideoAdListener getCurrentListener() {
        if (this.listeners == null) {
            return null;
        } else {
            // Routing follows the last requested ad unit. A callback belonging to an earlier
            // request that arrives after a newer request therefore goes to the newer task's
            // listener.
            return this.listeners.get(AdMobRewardTask.getCurrentAdUnitId());
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        RewardedVideoAdListener listener = getCurrentListener();
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        RewardedVideoAdListener listener = getCurrentListener();
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        RewardedVideoAdListener listener = getCurrentListener();
        if (listener != null) {
            listener.onRewardedVideoStarted();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        RewardedVideoAdListener listener = getCurrentListener();
        if (listener != null) {
            listener.onRewardedVideoAdClosed();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        RewardedVideoAdListener listener = getCurrentListener();
        if (listener != null) {
            listener.onRewarded(rewardItem);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        RewardedVideoAdListener listener = getCurrentListener();
        if (listener != null) {
            listener.onRewardedVideoAdLeftApplication();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        RewardedVideoAdListener listener = getCurrentListener();
        if (listener != null) {
            listener.onRewardedVideoAdFailedToLoad(i);
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Completion is forwarded too, although AdMobRewardTask's listener takes no action on it.
        RewardedVideoAdListener listener = getCurrentListener();
        if (listener != null) {
            listener.onRewardedVideoCompleted();
        }
    }
}
