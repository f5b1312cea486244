/*
 * Wraps an AdMobBannerAd worker as an AdItem so the task framework can request, show, hide and
 * destroy one banner. The worker's callbacks are turned into the base class's loaded, failed,
 * closed and click reports. The constructor binds the worker listener and registers with the group
 * set for activity visibility changes, and destroy undoes both. displayState records whether the
 * banner is shown (1), detached after being shown (0), or idle or closed (-1), and only state 1
 * lets visibility changes reach the worker. notified limits the click report to one per close
 * cycle.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platforms;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.admob.AdMobBannerAd;
import com.minovex.adsdk.adsdk_lib.adplatform.admob.AdMobUtils;
import com.minovex.adsdk.adsdk_lib.impl.ActivityVisibilityListener;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.adtask.BaseADTask;
import com.minovex.adsdk.adsdk_lib.impl.error.ErrorMapper;
import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class AdMobBannerTask extends AdItem implements ActivityVisibilityListener {
    long threadId = 0;
    AdMobBannerAd adWorker;
    boolean notified = false;
    /**
     * Starts at -1 and goes back to -1 on close. It becomes 1 on every show, and 0 only when a
     * detach follows a show; a detach while it is -1 leaves it at -1.
     */
    int displayState = -1;
    /**
     * Owning task. bindListener reaches getHost().getGroupSet() through it, so it must be non-null
     * when the constructor binds.
     */
    BaseADTask host = null;


    public AdMobBannerTask(BaseADTask host, String adUnitId, AdSize2 adSize,
            String testDeviceId) {
        this.host = host;
        adWorker = new AdMobBannerAd(AdSdkManager.getAppContext(),
                adUnitId, adSize);
        adWorker.setTestDeviceId(testDeviceId);
        threadId = Thread.currentThread().getId();
        // Binding here means worker callbacks and visibility events can arrive as soon as the task
        // exists.
        bindListener(true);
    }

    /**
     * Returns early once adWorker is null, so destroy has to call this before clearing the field,
     * or both registrations would stay in place.
     */
    private void bindListener(boolean isBind) {
        if (adWorker == null) {
            return;
        }
        if (isBind) {
            host.getHost().getGroupSet().addVisibilityListener(this);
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

                // A worker click is routed to onAdImpression, which reports through onClicked2
                // only on the first call since the last close.
                @Override
                public void onClicked() {
                    onAdImpression();
                }

                @Override
                public void onClosed() {
                    onAdClosed();

                }

                // An expand counts as a click for the once-only report and also announces leaving
                // the application.
                @Override
                public void onExpanded() {
                    onAdClicked();

                }

            });
        } else {

            adWorker.setListener(null);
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
        IntHolder count = new IntHolder();
        // If the thread-count check fails, the count it filled in is logged and the request is
        // reported as failed with code 0. The worker is not refreshed in that case.
        if (!AdMobUtils.checkThreadLimit(count)) {
            AdLog.logMessage("[admob] checkAdWorkerThreads return faiure: thread count " + count.value);
            this.onAdFailedToLoad("too many adworker threads!", 0);
            return;
        }
        if (adWorker != null) {
            adWorker.refresh();
        }
    }

    @Override
    public void markDirtyForActivity(Activity act) {
        // A null activity returns before super.markDirtyForActivity, so neither the base class nor
        // displayState changes.
        if (act == null) {
            return;
        }
        super.markDirtyForActivity(act);
        //控制重新显示的banner状态
        if (adWorker != null) {
            displayState = 1;
            adWorker.show(act, null);
            // onShown is reported only while a worker exists, so after destroy no show is
            // signalled.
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
            adWorker.show(null, group);
            super.onShown();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        //控制重新显示的banner状态
        if (adWorker != null) {
            // Only a shown banner moves to 0, and hide is called in every case.
            if (displayState == 1) {
                displayState = 0;
            }
            adWorker.hide();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Must run while adWorker is still set; see bindListener.
        bindListener(false);
        if (adWorker != null) {
            adWorker.destroy();
        }
        // With the worker cleared, later request, show, hide and visibility calls do nothing
        // through their null checks.
        adWorker = null;
    }


    public void onAdLoaded() {

        // A load counts only while the state is Requesting; in any other state it is logged and
        // dropped. The (int)(Integer) cast needs getTag() to hold a non-null Integer.
        if (this.state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning...." + this.getClassName() + "[" + (int) (Integer) this.getTag() + "] " + "回调OnAdLoaded while state != ADTask_State.Requesting");
            return;
        }
        Thread.currentThread().getId();
        this.onLoaded("");
    }

    public void onAdFailedToLoad(String error, int errorCode) {
        // Once the state is E_FAIL, repeated failure callbacks are logged and dropped, so the
        // error code set below is not overwritten by a later report.
        if (this.state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage("warning...." + this.getClassName() + "[" + (int) (Integer) this.getTag() + "] " + "回调OnAdFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }

        //先转换为ErrorCode, 然后通知外面
        this.setErrorCode(ErrorMapper.toErrorCode(error, errorCode));
        super.onFailed(error, errorCode);
    }


    public void onAdImpression() {
        reportShowOnce();
    }

    public void onAdClosed() {
        // Clearing notified lets the first click after the next show be reported again. Resetting
        // displayState to -1 stops visibility events from reaching the worker.
        this.notified = false;
        displayState = -1;//重置
        super.onClosed("");
    }

    public void onAdClicked() {
        reportShowOnce();
        super.onLeavingApplication("");
    }

    /**
     * The first call sets notified and calls onClicked2. Later calls do nothing until onAdClosed
     * clears the flag.
     */
    private void reportShowOnce() {
        if (!notified) {
            notified = true;
            super.onClicked2();
        }
    }


    @Override
    public void onVisibilityChanged(Activity activity,boolean paused) {
        // Forwards only while displayState is 1. Both branches pass paused through unchanged and
        // differ only in their log text.
        if (adWorker != null && displayState == 1) {
            if (!paused) {
                AdLog.logMessage("OnApplicationPause resume banner : " + this.getClassName() + "["
                        + (int) (Integer) this.getTag() + "]");
                adWorker.updateVisibility(activity,paused);
            } else {
                AdLog.logMessage("OnApplicationPause pause banner : " + this.getClassName() + "["
                        + (int) (Integer) this.getTag() + "]");
                adWorker.updateVisibility(activity,paused);
            }
        }

    }

}
