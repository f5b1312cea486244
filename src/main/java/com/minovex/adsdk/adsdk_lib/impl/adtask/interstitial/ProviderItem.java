/*
 * Wraps one IronSource interstitial instance. A request loads it, markDirtyForActivity shows it,
 * and destroy releases it. Its listener maps vendor events onto the item's callbacks.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.adplatform.ironsource.IronSourceInterstitial;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;

/**
 * IronSource interstitial item backed by IronSourceInterstitial.
 */
class ProviderItem extends AdItem {
    IronSourceInterstitial vendorAd;

    ProviderItem(String instanceId) {
        vendorAd = new IronSourceInterstitial(instanceId);
        vendorAd.setListener(new AdEventListener() {
            public void onLoaded() { ProviderItem.this.onLoaded(""); }
            public void onError(String msg, int code) { onFailed(msg, code); }
            public void onClicked() { onClicked2(); }
            public void onImpression() { }
            public void onClosed() { ProviderItem.this.onClosed(""); }
            // Expanded is reported as leaving the application; impressions are ignored.
            public void onExpanded() { onLeavingApplication(""); }
        });
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        // The result arrives later through onLoaded or onError.
        vendorAd.loadAd();
    }

    @Override
    public void markDirtyForActivity(Activity activity) {
        super.markDirtyForActivity(activity);
        vendorAd.showAd();
        // onShown follows showAd directly, without waiting for the vendor's impression.
        onShown();
    }

    @Override
    public void destroy() {
        super.destroy();
        vendorAd.release();
    }
}
