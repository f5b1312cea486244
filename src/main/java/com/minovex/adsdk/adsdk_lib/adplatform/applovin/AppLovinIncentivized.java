/*
 * Drives an AppLovin rewarded interstitial for one zone, making each SDK call on the main thread
 * through MainThreadPoster. init posts the creation of the interstitial and then of its reward,
 * video, display and click listeners. preload and show post tasks that use that interstitial, and
 * show hands it the four listeners built by setListeners.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.util.MainThreadPoster;

public class AppLovinIncentivized {
    AppLovinAd ad;
    AppLovinAdRewardListener rewardListener;
    AppLovinAdVideoPlaybackListener videoListener;
    AppLovinAdDisplayListener displayListener;
    AppLovinAdClickListener clickListener;
    private AppLovinIncentivizedInterstitial incentivized;
    private AdEventListener callback;
    boolean flag = false;
    private Context context;
    private boolean ready;

    private String zoneId;

    public AppLovinIncentivized(Context context,String zoneId) {
        this.context = context;
        this.ready = false;
        this.zoneId = zoneId;
        // Called from the constructor; calling init again would build a new interstitial and a new
        // set of listeners.
        init();
    }

    public void init() {

        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                incentivized = AppLovinIncentivizedInterstitial.create(zoneId, AppLovinSdkHolder.getSdk());
                setListeners();
            }
        });

    }

    public void setCallback(AdEventListener callback) {
        this.callback = callback;
    }

    private void setListeners() {
        rewardListener = new AppLovinAdRewardListener() {

        };
        videoListener = new AppLovinAdVideoPlaybackListener() {

        };
        displayListener = new AppLovinAdDisplayListener() {

        };
        clickListener = new AppLovinAdClickListener() {

        };

    }

    public void preload() {
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                // incentivized is assigned only inside init's posted task, so this relies on that
                // task having run first.
                incentivized.preload(new AppLovinAdLoadListener() {
                });
            }
        });
    }

    public boolean isReady() {
        return this.ready;
    }

    public void show() {
        System.out.println("[applovin] show");
        if (this.ad == null || !isReady()) return;
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                // The flag is read again when the task runs, since its value at post time and at
                // run time can differ.
                if (isReady()) {
                    System.out.println("[applovin] showAndRender");
                    // The ad is shown in the context passed to the constructor.
                    incentivized.show(context, rewardListener, videoListener, displayListener, clickListener);
                }
            }
        });
    }
}
