/*
 * Wraps an AppLovin banner view in the BaseAdView lifecycle: buildView creates the view for a zone
 * and size and stores it in adView3, and the later hooks attach listeners, request the next ad,
 * resume or pause it, and destroy it. Each hook acts on adView3 rather than its View argument, so
 * all of them rely on buildView having run first.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.applovin;

import android.content.Context;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.minovex.adsdk.adsdk_lib.impl.view.BaseAdView;

public class AppLovinBannerAd extends BaseAdView {
    private AppLovinAdView adView3;

    public AppLovinBannerAd(Context context, String zoneId, AdSize2 adSize) {
        super(context, adSize);
        loadAd(zoneId);
    }

    @Override
    protected View buildView(Context context, String zoneId, AdSize2 adSize) {
        // The size must be an AdSize2 whose createAd returns an AppLovinAdSize, such as
        // AppLovinBannerSize; any other kind throws ClassCastException here.
        adView3 = new AppLovinAdView(AppLovinSdkHolder.getSdk(), (AppLovinAdSize) adSize.createAd(), zoneId, context);
        return adView3;
    }

    @Override
    protected void addToContainer(View adView) {
        adView3.setAdLoadListener(new AppLovinAdLoadListener() {
        });
        adView3.setAdDisplayListener(new AppLovinAdDisplayListener() {
        });
        adView3.setAdClickListener(new AppLovinAdClickListener() {
        });

        adView3.setAdViewEventListener(new AppLovinAdViewEventListener() {
        });
    }

    @Override
    protected void displayView(View adView) {
        adView3.loadNextAd();
    }

    @Override
    protected void onShow(View adView) {
        adView3.resume();
    }

    @Override
    protected void onHide(View adView) {
        adView3.pause();
    }


    @Override
    protected void releaseView(View adView) {
        adView3.destroy();
    }
}
