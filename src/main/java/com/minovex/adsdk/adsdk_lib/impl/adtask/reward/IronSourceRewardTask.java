/*
 * Wraps an IronSourceRewardedVideo for one ad unit as an AdItem. The listener maps the wrapper's
 * load, error, close and complete events to loaded, failed, closed and rewarded. A click becomes a
 * click, and an expand becomes a click plus leaving the application. markRequesting resets the
 * wrapper, markDirtyForActivity shows it and reports shown, and destroy detaches the listener and
 * releases the wrapper.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.adplatform.ironsource.IronSourceRewardedVideo;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.view.ExtraAdEventListener;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class IronSourceRewardTask extends AdItem {
    IronSourceRewardedVideo rewardAd = null;
    long threadId = 0;

    public IronSourceRewardTask(String adUnitId) {
        rewardAd = new IronSourceRewardedVideo(adUnitId);
        threadId = Thread.currentThread().getId();

        registerListener(true);
    }

    private void registerListener(boolean isRegister) {
        if (rewardAd == null)
            return;
        if (isRegister) {
            ExtraAdEventListener listener = new ExtraAdEventListener() {
                @Override
                public void onLoaded() {
                    IronSourceRewardTask.this.handleLoaded();
                }

                @Override
                public void onError(String errorMsg, int errorCode) {
                    IronSourceRewardTask.this.handleFailedToLoad(errorMsg, errorCode);
                }

                // Impressions are ignored; the shown report comes from markDirtyForActivity
                // instead.
                @Override
                public void onImpression() {
                }

                @Override
                public void onClicked() {
                    IronSourceRewardTask.this.handleCompleted();
                }

                @Override
                public void onExpanded() {
                    IronSourceRewardTask.this.handleLeftApplication();
                }

                @Override
                public void onClosed() {
                    IronSourceRewardTask.this.handleClosed();
                }

                @Override
                public void onComplete() {
                    IronSourceRewardTask.this.handleRewarded();
                }

            };
            rewardAd.setListener(listener);
        } else {
            rewardAd.setListener(null);
        }
    }

    @Override
    public void markRequesting() {
        super.markRequesting();

        // A request calls reset on the wrapper rather than a separate load call; the result
        // arrives through onLoaded or onError.
        if (rewardAd != null) {
            rewardAd.reset();
        }
    }


    @Override
    public void markDirtyForActivity(Activity activity) {
        super.markDirtyForActivity(activity);

        if (rewardAd != null) {
            rewardAd.showAd();
            super.onShown();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
    }

    @Override
    public void destroy() {
        super.destroy();
        registerListener(false);
        // The listener is cleared before the wrapper is released. A second destroy finds the field
        // null and skips the release.
        if (rewardAd != null) {
            rewardAd.release();
        }
        rewardAd = null;
    }

    private void handleLoaded() {

        // Loads that arrive outside Requesting are logged and dropped.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning...." + getClassName() + "[" + getTag() + "] HandleOnAdLoaded while state != ADTask_State.Requesting");
            return;
        }
        Thread.currentThread().getId();
        super.onLoaded("");
    }

    public void handleFailedToLoad(String s, int i) {
        // A failure that arrives when the task is already E_FAIL is dropped. This path sets no
        // error code before calling onFailed.
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage("warning...." + getClassName() + "[" + getTag() + "] 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }
        Thread.currentThread().getId();
        super.onFailed(s, i);
    }

    public void handleCompleted() {
        Thread.currentThread().getId();
        super.onClicked2();
    }

    public void handleClosed() {
        Thread.currentThread().getId();
        super.onClosed("");
    }

    private void handleRewarded() {
        super.onRewarded2(null, "");
    }

    public void handleLeftApplication() {
        // Leaving the application reports a click first and then leaving.
        handleCompleted();
        super.onLeavingApplication("");
    }

}
