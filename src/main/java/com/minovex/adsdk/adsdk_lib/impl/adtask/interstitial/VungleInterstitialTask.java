/*
 * Each slot's VungleItem drives one VungleAdapter. A request calls load, markDirtyForActivity
 * calls show, and destroy clears the callback. Adapter events are mapped onto the item's
 * callbacks.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.adplatform.vungle.VungleAdapter;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

/**
 * Vungle interstitial container; its items wrap the non-reward VungleAdapter.
 */
public class VungleInterstitialTask extends AdContainer {

    public VungleInterstitialTask(AdGroup host, ADPlatform flag, String unitID) {
        super(host, flag, unitID);
    }

    @Override
    protected AdItem newItem() {
        // The container's ad unit id is used as the Vungle placement id.
        return new VungleItem(adUnitId);
    }

    static class VungleItem extends AdItem {
        VungleAdapter vendorAd;

        VungleItem(String placementId) {
            vendorAd = new VungleAdapter(placementId);
            vendorAd.setCallback(new AdEventListener() {
                public void onLoaded() { VungleItem.this.onLoaded(""); }
                public void onError(String msg, int code) { onFailed(msg, code); }
                public void onClicked() { onClicked2(); }
                public void onImpression() { }
                public void onClosed() { VungleItem.this.onClosed(""); }
                // Expanded is treated as the user leaving the application; impressions are
                // ignored.
                public void onExpanded() { onLeavingApplication(""); }
            });
        }

        @Override
        public void markRequesting() {
            super.markRequesting();
            // The outcome comes back through onLoaded or onError.
            vendorAd.load();
        }

        @Override
        public void markDirtyForActivity(Activity activity) {
            super.markDirtyForActivity(activity);
            vendorAd.show();
            // onShown fires right after show, not on the impression.
            onShown();
        }

        @Override
        public void destroy() {
            super.destroy();
            // Clears the callback so a destroyed item gets no more adapter events.
            vendorAd.setCallback(null);
        }
    }
}
