/*
 * Shows a full-screen AppLovin interstitial for one zone, with SDK calls made on the main thread
 * through MainThreadPoster. init posts creation of a dialog bound to the constructor context and
 * attaches its listeners. preload asks the SDK's ad service for the zone's next ad, apart from the
 * dialog, and show renders the held ad in the dialog once ready.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.util.MainThreadPoster;

public class AppLovinInterstitial {
    AppLovinAd ad;
    private AppLovinInterstitialAdDialog dialog;
    private AdEventListener callback;
    private Context context;
    private boolean ready;
    private String zoneId;

    public AppLovinInterstitial(Context context, String zoneId) {
        this.context = context;
        this.ready = false;
        this.zoneId = zoneId;
        init();
    }

    /**
     * Called from the constructor; dialog stays null until the posted task runs, so setListeners
     * and show depend on it.
     */
    public void init() {

        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                dialog = AppLovinInterstitialAd.create(AppLovinSdkHolder.getSdk(), context);
                setListeners();
            }
        });

    }

    public void setCallback(AdEventListener callback) {
        this.callback = callback;
    }

    private void setListeners() {

        dialog.setAdClickListener(new AppLovinAdClickListener() {
        });
        dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
        });
        dialog.setAdLoadListener(new AppLovinAdLoadListener() {
        });
        dialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {

        });

    }

    public void preload() {
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                // The request goes through the shared SDK from AppLovinSdkHolder and is keyed by
                // zoneId; the dialog itself is created without a zone.
                AppLovinSdkHolder.getSdk().getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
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
                // Checked again when the task runs, because the value read at post time may differ
                // by then.
                if (isReady()) {
                    System.out.println("[applovin] showAndRender");
                    dialog.showAndRender(ad);
                }
            }
        });
    }

    /**
     * Only the callback is dropped; the dialog and the held ad stay referenced.
     */
    public void release() {
        callback = null;
    }
}
