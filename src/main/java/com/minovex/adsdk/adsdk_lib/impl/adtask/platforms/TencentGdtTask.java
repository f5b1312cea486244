/*
 * Adapts a GdtBannerAd worker to the AdItem lifecycle. Each request calls refresh2 and then
 * refresh, the markDirty methods show it in an activity or a view group, onDetached hides it, and
 * destroy unbinds and releases it. Callbacks are screened against the task state and routed to the
 * base class's reports. displayState is set to -1, 1 or 0 but is not read here, and no visibility
 * listener is registered.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platforms;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.adplatform.gdt.GdtBannerAd;
import com.minovex.adsdk.adsdk_lib.impl.AdConfigManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class TencentGdtTask extends AdItem {

    long threadId = 0;
    GdtBannerAd bannerAd;
    boolean notified = false;
    int displayState = -1;


    public TencentGdtTask(AdConfigManager configManager, String appId, String adUnitId, AdSize2 adSize2) {
        // The worker receives the activity that configManager reports as current at construction
        // time, not the application context.
        bannerAd = new GdtBannerAd(configManager.getCurrentActivity(), appId, adUnitId, adSize2);
        threadId = Thread.currentThread().getId();
        bindListener(true);
    }

    /**
     * Does nothing once bannerAd is null, so destroy unbinds before clearing the field.
     */
    private void bindListener(boolean isBind) {
        if (bannerAd == null) {
            return;
        }
        if (isBind) {
            bannerAd.setListener(new AdEventListener() {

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

                // A worker click goes to the once-only click report.
                @Override
                public void onClicked() {
                    onAdImpression();
                }

                @Override
                public void onClosed() {
                    onAdClosed();
                }

                // An expand counts as a click and also reports leaving the application.
                @Override
                public void onExpanded() {
                    onAdClicked();
                }

            });
        } else {
            bannerAd.setListener(null);
        }
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        if (bannerAd != null) {
            // Both refresh calls run on every request, refresh2 first.
            bannerAd.refresh2();
            bannerAd.refresh();
        }
    }

    @Override
    public void markDirtyForActivity(Activity act) {
        // A null activity returns before the base class is told anything.
        if (act == null) {
            return;
        }
        super.markDirtyForActivity(act);
        //控制重新显示的banner状态
        if (bannerAd != null) {
            displayState = 1;
            bannerAd.show(act,null);
            // Only reported while a worker exists.
            super.onShown();
        }
    }

    @Override
    public void markDirtyForGroup(ViewGroup group) {
        if (group == null) {
            return;
        }
        super.markDirtyForGroup(group);
        if (bannerAd != null) {
            displayState = 1;
            bannerAd.show(null,group);
            super.onShown();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        //控制重新显示的banner状态
        if (bannerAd != null) {
            // A detach moves only a shown banner to 0, and hide runs whenever a worker exists.
            if (displayState == 1) {
                displayState = 0;
            }
            bannerAd.hide();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        bindListener(false);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // After this, request, show and hide calls do nothing through their null checks.
        bannerAd = null;
    }


    public void onAdLoaded() {

        // Loads are accepted only in Requesting and otherwise logged and dropped. The cast needs
        // getTag() to hold a non-null Integer.
        if (this.state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning...." + this.getClassName() + "["
                    + (int) (Integer) this.getTag() + "] " + "回调OnAdLoaded while state != ADTask_State.Requesting");
            return;
        }

        this.onLoaded("");
    }

    public void onAdFailedToLoad(String error, int errorCode) {
        // After E_FAIL, further failure callbacks are logged and dropped.
        if (this.state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage("warning...." + this.getClassName() + "["
                    + (int) (Integer) this.getTag() + "] " + "回调OnAdFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }
        // No error code is set here, so the failure is passed on with the raw text and code only.
        super.onFailed(error, errorCode);
    }


    public void onAdImpression() {
        reportShowOnce();
    }

    public void onAdClosed() {
        // Resets the click report and the display state so the next show starts fresh.
        this.notified = false;
        displayState = -1;//重置
        super.onClosed("");
    }


    public void onAdClicked() {
        reportShowOnce();
        super.onLeavingApplication("");
    }

    /**
     * The first call sets notified and reports, and later calls do nothing until onAdClosed.
     */
    private void reportShowOnce() {
        if (!notified) {
            notified = true;
            super.onClicked2();
        }
    }
}
