/*
 * Drives a FacebookBannerAd worker as an AdItem and maps its callbacks onto the base class's load,
 * failure, close and click reports. The constructor binds the worker listener and registers with
 * the group set for activity visibility changes; destroy reverses both before releasing the
 * worker. Showing sets displayState to 1, a later detach drops it to 0 through applyDisplayState,
 * and a close resets it to -1. Visibility changes reach the worker only in state 1. notified holds
 * the click report to once per close cycle.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platforms;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.facebook.FacebookBannerAd;
import com.minovex.adsdk.adsdk_lib.impl.ActivityVisibilityListener;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.adtask.BaseADTask;
import com.minovex.adsdk.adsdk_lib.impl.error.ServerErrorMapper;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class AdViewBannerTask extends AdItem implements ActivityVisibilityListener {
    /**
     * Owning task, used in bindListener to reach the group set. It must be non-null before the
     * constructor binds.
     */
    BaseADTask host;
    FacebookBannerAd adView = null;
    /**
     * -1 idle or closed, 1 shown, 0 detached after being shown.
     */
    int displayState = -1;
    boolean notified = false;

    public AdViewBannerTask(BaseADTask host,String adUnitId, AdSize2 adSize2) {
        this.host = host;
        adView = new FacebookBannerAd(AdSdkManager.getAppContext(), adUnitId, adSize2);
        // Binding at construction lets callbacks and visibility events arrive as soon as the task
        // exists.
        bindListener(true);
    }

    /**
     * Skips all work once adView is null, so destroy must call it before clearing the field.
     */
    private void bindListener(boolean isBind) {
        if (adView == null) {
            return;
        }
        if (isBind) {

            host.getHost().getGroupSet().addVisibilityListener(this);

            adView.setListener(new AdEventListener() {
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

                // A worker click is reported through reportShowOnce, once per close cycle.
                @Override
                public void onClicked() {
                    onAdImpression();
                }

                @Override
                public void onClosed() {
                    onAdClosed();
                }

                // An expand counts as the once-only click and also reports leaving the
                // application.
                @Override
                public void onExpanded() {
                    onAdClicked();
                }

            });
        } else {
            adView.setListener(null);
            host.getHost().getGroupSet().removeVisibilityListener(this);
        }
    }

    @Override
    public boolean needsRecreate() {
        return true;
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        if (adView != null) {
            // Every request pauses the worker's automatic refresh before calling refresh.
            adView.pauseAutoRefresh();
            adView.refresh();
        }
    }

    @Override
    public void markDirtyForActivity(Activity act) {
        if (act == null) {
            return;
        }
        super.markDirtyForActivity(act);
        //控制重新显示的banner状态
        if (adView != null) {
            displayState = 1;
            adView.show(act,null);
        }
        // Runs even when adView is null, for example after destroy, so a non-null activity still
        // produces a show report.
        super.onShown();
    }

    @Override
    public void markDirtyForGroup(ViewGroup group) {
        if (group == null) {
            return;
        }
        super.markDirtyForGroup(group);
        if (adView != null) {
            displayState = 1;
            adView.show(null,group);
        }
        // As with the activity path, the show report does not depend on adView being present.
        super.onShown();
    }

    @Override
    public void onDetached() {
        super.onDetached();
        //控制重新显示的banner状态
        applyDisplayState();
    }

    /**
     * A shown banner goes to 0 while idle or closed stays -1. Hide is called whenever a view
     * exists.
     */
    private void applyDisplayState() {
        if (adView != null) {
            if (displayState == 1) {
                displayState = 0;
            }
            adView.hide();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        bindListener(false);
        if (adView != null) {
            adView.destroy();
        }
        // Later calls do nothing with the view through their null checks, though the markDirty
        // methods still report onShown.
        adView = null;
    }

    public void onAdLoaded() {

        // Loads are accepted only in Requesting and otherwise logged and dropped. The cast needs
        // getTag() to hold a non-null Integer.
        if (this.state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning...." + this.getClassName() + "["
                    + (int) (Integer) this.getTag() + "] " + "回调AdViewDidLoad while state != ADTask_State.Requesting");
            return;
        }

        this.onLoaded("");
    }

    public void onAdFailedToLoad(String error, int errorCode) {
        // Further failures after E_FAIL are dropped, so the first mapped error code stands.
        if (this.state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage("warning...." + this.getClassName() + "["
                    + (int) (Integer) this.getTag() + "] " + "回调AdViewDidFailWithError while state == ADTask_State.E_FAIL");
            return;
        }

        // Both the text and the numeric code go into ServerErrorMapper before the failure is
        // passed on.
        this.setErrorCode(ServerErrorMapper.toErrorCode(error, errorCode));
        super.onFailed(error, errorCode);
    }

    public void onAdClosed() {
        // Reopens the click report and stops forwarding visibility events until the next show.
        notified = false;
        displayState = -1;

        super.onClosed("");
    }


    public void onAdImpression() {
        reportShowOnce();
    }

    public void onAdClicked() {
        reportShowOnce();
        super.onLeavingApplication("");
    }

    /**
     * Only the first call after a close reaches onClicked2.
     */
    private void reportShowOnce() {
        if (!notified) {
            notified = true;
            super.onClicked2();
        }
    }

    @Override
    public void onVisibilityChanged(Activity activity,boolean paused) {
        // Forwards only in state 1, with paused unchanged; the two branches differ only in the log
        // line.
        if (adView != null && displayState == 1) {
            if (!paused) {
                AdLog.logMessage("OnApplicationPause resume banner : " + this.getClassName() + "["
                        + (int) (Integer) this.getTag() + "]");
                adView.updateVisibility(activity,paused);
            } else {
                AdLog.logMessage("OnApplicationPause pause banner : " + this.getClassName() + "["
                        + (int) (Integer) this.getTag() + "]");
                adView.updateVisibility(activity,paused);
            }
        }

    }

}
