/*
 * Wraps one GdtSplashAd as an AdItem and turns the ad's listener callbacks into the AdItem
 * lifecycle reports. The constructor registers this item as the ad's listener. markRequesting
 * starts the ad through show(). markDirtyForActivity later hands it the activity's adSplash view
 * to display in. Callbacks that arrive in the wrong state are logged and dropped, a click is
 * reported once per showing, and destroy releases the ad and detaches the listener.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.splash;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.minovex.adsdk.adsdk_lib.AdResourceIds;
import com.minovex.adsdk.adsdk_lib.adplatform.gdt.GdtSplashAd;
import com.minovex.adsdk.adsdk_lib.impl.AdConfigManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.view.ExtendedAdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.view.FullAdEventListener;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class SplashGdtRequest extends AdItem implements FullAdEventListener{
    /**
     * Set by the first onClicked and cleared by onClosed and destroy, so repeated clicks in one
     * showing give a single onClicked2 report.
     */
    private boolean clickReported;

    private GdtSplashAd gdtAd;

    SplashGdtRequest(AdConfigManager helper, Context context, String appId, String slotId) {
        gdtAd = new GdtSplashAd(helper, context, appId, slotId);
        gdtAd.setListener(this);
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        gdtAd.show();
    }

    @Override
    public void markDirtyForActivity(Activity activity) {
        super.markDirtyForActivity(activity);
        // The view is looked up in the activity passed in, so that activity's layout is expected
        // to hold a view with the adSplash id; findViewById returns null otherwise.
        View v = activity.findViewById(AdResourceIds.Id.adSplash);
        gdtAd.showAd(v);
    }


    @Override
    public void onReward() {
        // The ad's reward callback is what reports this item as shown; onImpression reports
        // nothing.
        super.onShown();
    }

    @Override
    public void onLoaded() {
        // A load result counts only while the item is Requesting; a late or repeated load is just
        // logged. The log unboxes getTag(), so the tag must be a non-null Integer.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning...." + this.getClassName() + "[" + ((Integer) getTag()).intValue() + "] 回调OnAdLoaded while state != ADTask_State.Requesting");
            return;
        }
        super.onLoaded("");
    }

    @Override
    public void onError(String message, int iCode) {
        // A failure that arrives after the item is already E_FAIL is ignored, so a failure is
        // never reported twice.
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
        clickReported = false;
        super.onClosed("");
    }

    @Override
    public void onExpanded() {
        super.onLeavingApplication("");
    }


    @Override
    public void destroy() {
        super.destroy();
        if (gdtAd != null) {
            gdtAd.release();
            // The listener is detached after release, so callbacks that fire late do not reach an
            // item that is already destroyed.
            gdtAd.setListener((ExtendedAdEventListener) null);
        }
        gdtAd = null;
        clickReported = false;
    }
}
