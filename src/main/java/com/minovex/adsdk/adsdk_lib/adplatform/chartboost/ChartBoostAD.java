/*
 * Loads and shows one Chartboost interstitial or rewarded video for an app id, gating the load on
 * the shared Chartboost init state. load either starts at once, or registers for the init result
 * and resumes in onResult, or reports an error. startAd registers with ChartboostManager and, on
 * the main thread, either reports a loaded ad or starts caching. adType picks the interstitial or
 * rewarded call wherever it is read, so it should be set before load.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformSDKInitState;
import com.minovex.adsdk.adsdk_lib.adplatform.AdPlatformInitManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.util.MainThreadPoster;

public class ChartBoostAD implements AdPlatformInitManager.InitListener, ChartboostListener {

    public enum ChartBoost_ADType {
        Interstitial,
        Reward
    }

    private ChartBoost_ADType adType = ChartBoost_ADType.Interstitial;
    /**
     * True while this ad waits for the init result; it keeps load from adding the same listener
     * twice.
     */
    private boolean initWaiting;
    /**
     * Set on a startAd pass that finds no ready ad; isAdReady is true only when this is set and
     * Chartboost also holds an ad of the current type.
     */
    private boolean ready;
    protected String appId;
    protected AdEventListener callback;
    protected boolean started;

    public ChartBoostAD(String appId) {
        this.appId = appId;
    }


    public void setAdType(ChartBoost_ADType adType) {
        this.adType = adType;
    }

    public void setCallback(AdEventListener callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(boolean bSuc) {
        AdLog.logMessage("ChartBoostAD onSDKInit: " + bSuc);
        // Acts only when load is waiting. startAd runs only when init succeeded.
        if (initWaiting) {
            initWaiting = false;
            if (bSuc) {
                startAd();
            } else if (callback != null) {
                callback.onError("chartBoost sdk init failed!", 0);
            }
        }
    }

    /**
     * Example: two load calls while Initializing register one listener; Success starts at once;
     * any other state calls onError with code 0 when a callback is set.
     */
    public void load() {
        final ADPlatformSDKInitState state = ChartboostManager.getAdPlatform().getInitState();
        AdLog.logMessage("ChartBoostAD loadAd state: " + state + " " + initWaiting);
        if (state == ADPlatformSDKInitState.Initializing) {
            // Defer loading until the SDK reports its init result
            if (!initWaiting) {
                initWaiting = true;
                AdLog.logMessage("ChartBoostAD addInitEventNotify: " + state + " " + initWaiting);
                ChartboostManager.getAdPlatform().addInitListener(this);
            }
        } else if (state == ADPlatformSDKInitState.Success) {
            startAd();
        } else {
            if (callback != null) {
                callback.onError("chartBoost sdk init failed!", 0);
            }
        }
    }

    /**
     * Example: on the first pass ready is false, so isAdReady fails even with an ad cached; ready
     * becomes true and caching begins. A later pass with an ad cached calls onLoaded.
     */
    private void startAd() {
        ChartboostManager.registerAd(this.appId, this);
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                // If no ad is ready yet, the ad is marked as requested and caching starts.
                if (isAdReady()) {
                    notifyLoaded();
                } else {
                    ready = true;
                    cacheAd();
                }
            }
        });
    }

    private void notifyLoaded() {
        if (callback != null) {
            callback.onLoaded();
        }
    }

    private void cacheAd() {
        if (adType == ChartBoost_ADType.Interstitial) {
            Chartboost.cacheInterstitial(appId);
        } else {
            Chartboost.cacheRewardedVideo(appId);
        }
    }

    protected boolean isAdReady() {

        if (adType == ChartBoost_ADType.Interstitial) {
            if (!Chartboost.hasInterstitial(appId)) return false;
        } else {
            if (!Chartboost.hasRewardedVideo(appId)) return false;
        }
        return ready;
    }

    /**
     * Removes the registry entry for appId, whichever ad was registered under it.
     */
    public void release() {
        this.callback = null;
        ChartboostManager.unregisterAd(this.appId);
    }


    protected void showInterstitialOrReward() {
        if (adType == ChartBoost_ADType.Interstitial) {
            Chartboost.showInterstitial(appId);
        } else {
            Chartboost.showRewardedVideo(appId);
        }
    }

    protected void showAd() {
        if (adType == ChartBoost_ADType.Interstitial) {
            Chartboost.showInterstitial(appId);
        } else {
            Chartboost.showRewardedVideo(appId);
        }
    }

    /**
     * Shows right after Chartboost.onStart without checking isAdReady.
     */
    public void start(Activity activity) {
        this.started = true;
        Chartboost.onStart(activity);
        showAd();
    }
}
