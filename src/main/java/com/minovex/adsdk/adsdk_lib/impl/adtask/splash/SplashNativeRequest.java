/*
 * Same adapter shape as the GDT request, but built around a TouTiaoSplashAd and with an extra flag
 * that records whether the ad was reported shown. markRequesting starts the ad through show(), and
 * markDirtyForActivity gives it the activity's adSplash view. Listener callbacks become AdItem
 * reports, with state checks that drop late loads and repeated failures. destroy first emits a
 * close for an ad that was shown but not yet closed, then releases the ad.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.splash;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.minovex.adsdk.adsdk_lib.AdResourceIds;
import com.minovex.adsdk.adsdk_lib.adplatform.toutiao.TouTiaoSplashAd;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.view.FullAdEventListener;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class SplashNativeRequest extends AdItem implements FullAdEventListener {
    /**
     * Makes repeated clicks within one showing give a single onClicked2 report; cleared by
     * onClosed and destroy.
     */
    private boolean clickReported;
    /**
     * Set when onReward reports the item shown and cleared by onClosed; destroy reads it to decide
     * whether a close report is still owed.
     */
    private boolean shownReported;
    private TouTiaoSplashAd nativeAd;

    SplashNativeRequest(Context context, String slotId) {
        nativeAd = new TouTiaoSplashAd(context, slotId);
        nativeAd.setListener(this);
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        nativeAd.show();
    }

    @Override
    public void markDirtyForActivity(Activity activity) {
        super.markDirtyForActivity(activity);
        View v = activity.findViewById(AdResourceIds.Id.adSplash);
        nativeAd.showAd(v);
    }


    @Override
    public void onReward() {
        shownReported = true;
        super.onShown();
    }

    @Override
    public void onLoaded() {
        // Loads that arrive outside Requesting are only logged; the log needs getTag() to be a
        // non-null Integer.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning...." + this.getClassName() + "[" + ((Integer) getTag()).intValue() + "] 回调OnAdLoaded while state != ADTask_State.Requesting");
            return;
        }
        super.onLoaded("");
    }

    @Override
    public void onError(String message, int iCode) {
        // A failure that repeats after E_FAIL is ignored, so a failure is reported at most once.
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage("warning...." + this.getClassName() + "[" + ((Integer) getTag()).intValue() + "] 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }
        super.onFailed(message, iCode);
    }

    @Override
    public void onClicked() {
        if (!clickReported) {
            clickReported = true;
            super.onClicked2();
        }
    }

    @Override
    public void onImpression() {
    }


    @Override
    public void onClosed() {
        // Clearing both flags lets a later showing report its click and its close again.
        clickReported = false;
        shownReported = false;
        super.onClosed("");
    }

    @Override
    public void onExpanded() {
        super.onLeavingApplication("");
    }


    @Override
    public void destroy() {
        // Destroy reports a close through onClosed only for an ad that was shown and not yet closed.
        if (shownReported) {
            // onClosed sends the close report and clears both flags before super.destroy runs and
            // before the ad is released.
            onClosed();
        }
        super.destroy();
        if (nativeAd != null) {
            nativeAd.release();
            // Detached after release, so late callbacks from the ad do not reach this destroyed
            // item.
            nativeAd.setListener(null);
        }
        nativeAd = null;
        clickReported = false;
    }
}
