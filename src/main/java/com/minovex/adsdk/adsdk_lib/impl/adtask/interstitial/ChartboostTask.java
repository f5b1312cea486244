/*
 * Adapts a ChartBoostAD wrapper for one placement to the item lifecycle. The container creates one
 * ChartboostInterstitialTask per item, and its constructor builds the wrapper and installs an
 * ExtraAdEventListener. markRequesting calls load, markDirtyForActivity starts the ad on the given
 * activity, and destroy releases the wrapper and clears its callback. Wrapper events go to
 * handlers that check the item state before reporting loaded or failed. Click, close and expanded
 * events are passed straight to the base item.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.minovex.adsdk.adsdk_lib.adplatform.chartboost.ChartBoostAD;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.view.ExtraAdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.error.ErrorMapper;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class ChartboostTask extends AdContainer {

    public ChartboostTask(AdGroup host, ADPlatform flag, String unitID) {
        super(host, flag, unitID);
    }

    @Override
    protected AdItem newItem() {
        return new ChartboostInterstitialTask(adUnitId);
    }

    public static class ChartboostInterstitialTask extends AdItem {
        protected String placementName;
        protected boolean loaded = false;
        protected ChartBoostAD chartBoostAd;

        public ChartboostInterstitialTask(String placementName) {
            this.placementName = placementName;
            chartBoostAd = new ChartBoostAD(placementName);
            attachListener(true);
        }

        /**
         * true to do attach listener
         */
        private void attachListener(boolean state) {
            if (chartBoostAd == null) {
                return;
            }
            if (state) {
                // onComplete goes to the overridable onAdLoadedNotify hook, and onExpanded is
                // treated as a click followed by leaving the application. Impressions are ignored.
                chartBoostAd.setCallback(new ExtraAdEventListener() {
                    @Override
                    public void onLoaded() {
                        onAdLoaded();
                    }

                    @Override
                    public void onComplete() {
                        onAdLoadedNotify();
                    }

                    @Override
                    public void onError(String text, int code) {
                        onAdFailedToLoad(text, code);
                    }

                    @Override
                    public void onClicked() {
                        onAdClicked();
                    }

                    @Override
                    public void onClosed() {
                        onAdClosed();
                    }

                    @Override
                    public void onExpanded() {
                        onAdClickedAndClosed();
                    }

                    @Override
                    public void onImpression() {

                    }
                });
            } else {
                // The cast selects the setCallback overload that takes an AdEventListener for the
                // null argument.
                chartBoostAd.setCallback((AdEventListener) null);
            }
        }

        @Override
        public void markRequesting() {
            super.markRequesting();
            // The wrapper is null only after destroy, so requesting a destroyed item changes state
            // but loads nothing.
            if (chartBoostAd != null) {
                chartBoostAd.load();
            }
        }


        @Override
        public void markDirtyForActivity(Activity activity) {
            super.markDirtyForActivity(activity);
            if (chartBoostAd != null) {
                // onShown is reported as soon as start has been called on the activity.
                chartBoostAd.start(activity);
                super.onShown();
            }
        }

        @Override
        public void destroy() {
            super.destroy();
            // A second destroy returns here after the base destroy, because the wrapper is already
            // null.
            if (chartBoostAd == null) {
                return;
            }
            // The wrapper is released before its callback and reference are cleared.
            chartBoostAd.release();
            attachListener(false);
            chartBoostAd = null;
        }

        public void onAdLoaded() {
            // A load arriving in any state other than Requesting is logged and dropped.
            if (state != IADTask.ADTask_State.Requesting) {
                AdLog.logMessage("warning...." + getClassName() + "[" + (int) getTag() + "]" + " HandleOnAdLoaded while state != ADTask_State.Requesting");
                return;
            }
            long threadId = Thread.currentThread().getId();
            // The log also records whether Chartboost has a cached interstitial for a fixed
            // location string. That string does not depend on placementName.
            AdLog.logMessage("didCacheRewardedVideo insterstitial at " + placementName +
                    "?campaign1:" + Chartboost.hasInterstitial("campaign1"));
            super.onLoaded("");
        }

        public void onAdFailedToLoad(String reason, int errorCode) {
            // Only the first failure is reported. Here ErrorMapper derives the stored code from
            // the reason text alone, and the numeric code still goes to onFailed.
            if (state == IADTask.ADTask_State.E_FAIL) {
                AdLog.logMessage("warning...." + getClassName() + "[" + (int) getTag() + "]" + " 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL");
                return;
            }
            long threadId = Thread.currentThread().getId();
            setErrorCode(ErrorMapper.toErrorCode(reason));
            super.onFailed(reason, errorCode);
        }


        public void onAdClicked() {
            long threadId = Thread.currentThread().getId();
            super.onClicked2();
        }

        public void onAdClosed() {
            long threadId = Thread.currentThread().getId();
            super.onClosed("");
        }

        public void onAdClickedAndClosed() {
            // The click is reported first, then leaving the application, so each expanded event
            // counts as one click.
            onAdClicked();
            long threadId = Thread.currentThread().getId();
            super.onLeavingApplication("");
        }

        /**
         * Empty hook that subclasses can override to react to the wrapper's onComplete event.
         */
        protected void onAdLoadedNotify() {

        }

    }

}
