/*
 * Adapts an AppLovinBannerAd worker to the AdItem lifecycle. markRequesting refreshes it, the
 * markDirty methods show it in an activity or a view group, onDetached hides it, and destroy
 * unbinds and releases it. Worker callbacks are routed back into the base class's loaded, failed,
 * closed and click reports, and notified keeps the click report to one per close cycle.
 * displayState is kept as -1, 1 or 0 for idle, shown and detached-after-shown, but no visibility
 * listener is registered here, so nothing reads it.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platforms;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.applovin.AppLovinBannerAd;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.error.SimpleErrorMapper;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class AdMobSimpleTask extends AdItem {
    long threadId = 0;
    AppLovinBannerAd adWorker;
    boolean notified = false;
    int displayState = -1;


    /**
     * firstLayerTag becomes the worker's identifier. The factory passes its adUnitId here.
     */
    public AdMobSimpleTask(String firstLayerTag,AdSize2 adSize) {
        adWorker = new AppLovinBannerAd(AdSdkManager.getAppContext(), firstLayerTag,adSize);
        threadId = Thread.currentThread().getId();
        // Only the worker listener is bound, so paused or resumed activities are never forwarded
        // to this banner.
        bindListener(true);
    }



    /**
     * Does nothing once adWorker is null, which is why destroy unbinds before clearing the field.
     */
    private void bindListener(boolean isBind) {
        if (adWorker == null) {
            return;
        }
        if (isBind) {
            adWorker.setListener(new AdEventListener() {

                @Override
                public void onLoaded() {
                    onAdLoaded();
                }

                @Override
                public void onError(String error, int errorCode) {
                    onAdFailedToLoad(error, errorCode);
                }


                @Override
                public void onImpression() {

                }

                // A worker click goes through reportShowOnce, so only the first click per close
                // cycle reaches onClicked2.
                @Override
                public void onClicked() {
                    onAdImpression();
                }

                @Override
                public void onClosed() {
                    onAdClosed();
                }

                // An expand is reported like a click and also as leaving the application.
                @Override
                public void onExpanded() {
                    onAdClicked();
                }

            });
        } else {
            adWorker.setListener(null);
        }
    }



    @Override
    public boolean needsRecreate() {
        return true;
    }


    @Override
    public void markRequesting() {
        super.markRequesting();
        // No thread-count check comes first, so every request refreshes the worker while it
        // exists.
        if (adWorker != null) {
            adWorker.refresh();
        }
    }

    @Override
    public void markDirtyForActivity(Activity act) {
        // A null activity exits before the base class is told anything.
        if (act == null) {
            return;
        }
        super.markDirtyForActivity(act);
        //控制重新显示的banner状态
        if (adWorker != null) {
            displayState = 1;
            adWorker.show(act,null);
            // Reported only when a worker exists.
            super.onShown();
        }
    }

    @Override
    public void markDirtyForGroup(ViewGroup group) {
        if (group == null) {
            return;
        }
        super.markDirtyForGroup(group);
        if (adWorker != null) {
            displayState = 1;
            adWorker.show(null,group);
            super.onShown();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        //控制重新显示的banner状态
        if (adWorker != null) {
            // A detach moves only a shown banner to 0, and hide always runs.
            if (displayState == 1) {
                displayState = 0;
            }
            adWorker.hide();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        bindListener(false);
        if (adWorker != null) {
            adWorker.destroy();
        }
        // With the worker cleared, later lifecycle calls do nothing through their null checks.
        adWorker = null;
    }


    public void onAdLoaded() {

        // Loads outside the Requesting state are logged and ignored. The tag must be a non-null
        // Integer for the cast in the message.
        if (this.state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning...." + this.getClassName() + "["
                    + (int) (Integer) this.getTag() + "] " + "回调OnAdLoaded while state != ADTask_State.Requesting");
            return;
        }

        this.onLoaded("");
    }

    public void onAdFailedToLoad(String error, int errorCode) {
        // After E_FAIL, further failure callbacks are ignored, which keeps the first mapped error
        // code.
        if (this.state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage("warning...." + this.getClassName() + "["
                    + (int) (Integer) this.getTag() + "] " + "回调OnAdFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }

        // Only the error text is mapped here, while errorCode is still handed to onFailed
        // unchanged.
        this.setErrorCode(SimpleErrorMapper.toErrorCode(error));
        super.onFailed(error, errorCode);

    }


    public void onAdImpression() {
        reportShowOnce();
    }

    public void onAdClosed() {
        // Reopens the once-only click report for the next show and returns displayState to idle.
        this.notified = false;
        displayState = -1;//重置
        super.onClosed("");
    }


    public void onAdClicked() {
        reportShowOnce();
        super.onLeavingApplication("");
    }

    /**
     * The flag is set before onClicked2 runs, so repeated calls report a single time until
     * onAdClosed clears it.
     */
    private void reportShowOnce() {
        if (!notified) {
            notified = true;
            super.onClicked2();
        }
    }
}
