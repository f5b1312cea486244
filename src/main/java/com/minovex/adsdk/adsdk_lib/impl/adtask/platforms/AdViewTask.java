/*
 * Acts as both the AdItem and the AdEventListener for a MopubBannerAd worker, so worker callbacks
 * land directly on this object's overrides. Requests refresh the worker and the markDirty methods
 * show it in an activity or a view group. Load and failure callbacks are screened against the task
 * state before being reported, and click and expand events share the once-only click report. There
 * is no display state tracking and no visibility registration.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platforms;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.adplatform.mopub.MopubBannerAd;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.error.MoPubErrorMapper;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class AdViewTask extends AdItem implements AdEventListener {
    private MopubBannerAd adView;
    /**
     * Set by the first click or expand, and cleared by onClosed.
     */
    private boolean notified;

    public AdViewTask(Context context, AdSize2 adSize2, String adUnitId) {
        adView = new MopubBannerAd(context, adSize2, adUnitId);
        // Registers this object, so worker events call the no-argument onLoaded and the other
        // overrides below.
        adView.setListener(this);
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        if (adView != null) {
            adView.refresh();
        }

    }

    @Override
    public void markDirtyForActivity(Activity act) {
        if (act == null) {
            return;
        }
        super.markDirtyForActivity(act);
        if (adView != null) {
            adView.show(act,null);
        }
        // Reported even when adView is null, for example after destroy.
        super.onShown();
    }

    @Override
    public void markDirtyForGroup(ViewGroup group) {
        if (group == null) {
            return;
        }
        super.markDirtyForGroup(group);
        if (adView != null) {
            adView.show(null,group);
        }
        // Same rule on the view-group path: the show is reported whether or not the view exists.
        super.onShown();
    }

    @Override
    public boolean needsRecreate() {
        return true;
    }

    @Override
    public void destroy() {
        // The listener is removed before the worker is destroyed, and all three steps sit inside
        // the null check, so a second destroy only runs super.destroy.
        super.destroy();
        if (adView != null) {
            adView.setListener(null);
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void onLoaded() {
        // The no-argument onLoaded is the worker callback; it reports through the base class's
        // onLoaded(String) only while the state is Requesting. The log cast needs an Integer tag.
        if (this.state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning...." + this.getClassName() + "["
                    + (int) (Integer) this.getTag() + "] " + "回调AdViewDidLoad while state != ADTask_State.Requesting");
            return;
        }

        this.onLoaded("");
    }

    @Override
    public void onError(String error, int errorCode) {
        // After E_FAIL, repeated errors are logged and ignored, which keeps the first mapped code.
        if (this.state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage("warning...." + this.getClassName() + "["
                    + (int) (Integer) this.getTag() + "] " + "回调AdViewDidFailWithError while state == ADTask_State.E_FAIL");
            return;
        }

        // This mapper takes the numeric code first and the text second.
        this.setErrorCode(MoPubErrorMapper.toErrorCode(errorCode, error));
        super.onFailed(error, errorCode);

    }

    @Override
    public void onClicked() {
        reportShowOnce();
    }

    @Override
    public void onImpression() {

    }

    @Override
    public void onClosed() {
        // Only notified is reset here, so the next click after a close is reported again.
        this.notified = false;
        super.onClosed("");
    }

    @Override
    public void onExpanded() {
        reportShowOnce();
        // An expand reports the once-only click and then leaving the application.
        super.onLeavingApplication("");
    }

    private void reportShowOnce() {
        if (!notified) {
            notified = true;
            super.onClicked2();
        }
    }
}
