/*
 * Wraps an AdColony interstitial zone as an ad container whose item requests, shows and destroys
 * the interstitial and passes SDK listener callbacks to the item's loaded, failed, clicked and
 * closed hooks. newItem keeps a reference to the item it creates, so isExpired can ask that item
 * whether its interstitial has expired before falling back to the base check. Inside the item, the
 * constructor builds the listener once. markRequesting issues a request only while no interstitial
 * is held, and only onRequestFilled fills that field.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class AdColonyTask extends AdContainer {


    public AdColonyTask(AdGroup host, ADPlatform flag, String unitID) {
        super(host, flag, unitID);
    }

    @Override
    protected AdItem newItem() {
        // Each call replaces the stored reference, so isExpired always checks the latest item.
        adColonyTask = new AdColonyInterstitialTask(adUnitId);
        return adColonyTask;
    }

    private AdColonyInterstitialTask adColonyTask;

    @Override
    protected boolean isExpired() {
        // An expired AdColony interstitial forces true whatever the base class says. Before any
        // item exists the field is null and only the base check runs.
        if (adColonyTask != null) {
            boolean hasIt = adColonyTask.hasExpiredAd();
            if (hasIt) {
                return true;
            }
        }
        return super.isExpired();
    }

    public static class AdColonyInterstitialTask extends AdItem {
        protected AdColonyInterstitialListener listener;
        protected com.adcolony.sdk.AdColonyInterstitial interstitial;
        /**
         * Never assigned here, so every request is made with null ad options.
         */
        protected AdColonyAdOptions adOptions = null;
        protected String zoneId;

        public AdColonyInterstitialTask(String zoneId) {
            this.zoneId = zoneId;
            attachListener(true);
        }

        /**
         * true to do attach listener
         */
        private void attachListener(boolean state) {
            // At construction the interstitial is still null, so the true branch always runs the
            // onAdClosed hook and then builds a fresh listener. False only drops both references
            // and does not destroy the ad.
            if (state) {
                if (interstitial == null || interstitial.isExpired()) {
                    onAdClosed();
                    createListener();
                }
            } else {
                interstitial = null;
                listener = null;
            }
        }

        protected void createListener() {
            listener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial inter) {
                    interstitial = inter;
                    onLoaded("");
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    onFailed("AdColony: No fill", 0);
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    // When AdColony warns that the filled ad is expiring, this same listener
                    // requests again, so a later fill replaces the interstitial field.
                    AdColony.requestInterstitial(zoneId, this, adOptions);
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    // The global reward listener is cleared before close is reported, just as
                    // markRequesting clears it before each request.
                    AdColony.removeRewardListener();
                    // Qualified with the outer class because the listener's own onClosed shadows
                    // the item's method.
                    AdColonyInterstitialTask.this.onClosed("");
                }

                @Override
                public void onClicked(AdColonyInterstitial ad) {
                    onClicked2();
                }

                @Override
                public void onLeftApplication(AdColonyInterstitial ad) {
                    // Leaving the application is reported as a click first and then as leaving.
                    onClicked2();
                    onLeavingApplication("");
                }

            };
        }

        @Override
        public void markRequesting() {
            super.markRequesting();
            removeRewardListener();
            // A held interstitial blocks a new request, so a filled but unshown ad is kept. The
            // listener is null only after destroy, so requesting afterwards issues nothing.
            if (listener != null && interstitial == null) {
                AdColony.requestInterstitial(zoneId, listener, adOptions);
            }
        }

        protected void removeRewardListener() {
            AdColony.removeRewardListener();
        }

        @Override
        public void markDirtyForActivity(Activity activity) {
            super.markDirtyForActivity(activity);
            // With nothing filled yet, the base marking still runs but nothing is shown and
            // onShown is not reported.
            if (interstitial == null) {
                return;
            }
            interstitial.show();
            super.onShown();
        }

        @Override
        public void destroy() {
            super.destroy();
            attachListener(false);
            if (interstitial != null) {
                interstitial.destroy();
                interstitial = null;
            }
            listener = null;
        }

        public boolean hasExpiredAd() {
            // Holding no ad counts as not expired.
            if (interstitial == null) {
                return false;
            }
            return interstitial.isExpired();
        }

        /**
         * hook run before a new listener is created
         */
        protected void onAdClosed() {

        }

    }
}
