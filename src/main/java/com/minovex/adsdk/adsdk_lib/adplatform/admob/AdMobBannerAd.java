/*
 * Wraps an AdMob AdView as a BaseAdView banner, with the base loadAd started from the constructor.
 * The overrides here build the view, hook AdMob callbacks to the base notify methods, send the
 * load request, resume and pause the view, and destroy it.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.admob;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.minovex.adsdk.adsdk_lib.impl.view.BaseAdView;

public class AdMobBannerAd extends BaseAdView {
    AdView adView2;
    String testDeviceId = "";

    public AdMobBannerAd(Context context, String adUnitId, AdSize2 suggestedAdSize) {
        super(context,suggestedAdSize);
        loadAd(adUnitId);
    }

    public void setTestDeviceId(String testDeviceId) {
        this.testDeviceId = testDeviceId;
    }

    @Override
    protected View buildView(Context context, String adUnitId, AdSize2 adSize2) {
        // suggestedAdSize must produce an AdMob AdSize, as AdMobBannerSize does; any other object
        // makes this cast throw ClassCastException.
        AdSize size = (AdSize)adSize2.createAd();
        adView2 = new AdView(context);
        adView2.setAdUnitId(adUnitId);
        adView2.setAdSize(size);
        return adView2;
    }

    @Override
    protected void addToContainer(View realView){
        // AdMob events map onto base notifications: opening counts as a click, leaving the app
        // counts as an expansion, and a failure carries the code plus its text from AdMobUtils.
        adView2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                notifyLoaded();
            }
            @Override
            public void onAdFailedToLoad(int error) {
                String err = AdMobUtils.getErrorMessage(error);
                notifyError(err,error);
            }
            @Override
            public void onAdOpened() {
                notifyClicked();
            }
            @Override
            public void onAdLeftApplication() {
                notifyExpanded();
            }
            @Override
            public void onAdClosed() {
                notifyClosed();
            }
        });
    }

    @Override
    protected void displayView(View realView){
        AdRequest.Builder builder = new AdRequest.Builder();
        // testDeviceId is read here at request time; an empty or null value sends a plain request.
        if(!TextUtils.isEmpty(testDeviceId)){
            AdLog.logMessage("[admob] addTestDevice: "+testDeviceId);
            builder.addTestDevice(testDeviceId);
        }
        adView2.loadAd(builder.build());
    }

    @Override
    protected void releaseView(View realView) {
        // The listener is cleared first so that no later AdMob event reaches the base notify
        // methods.
        adView2.setAdListener(null);
        adView2.destroy();
    }

    @Override
    protected void onShow(View realView) {
        adView2.resume();
    }

    @Override
    protected void onHide(View realView) {
        adView2.pause();
    }
}
