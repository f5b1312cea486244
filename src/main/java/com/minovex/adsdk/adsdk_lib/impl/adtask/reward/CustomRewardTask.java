/*
 * Wraps an AppLovinIncentivized ad, built from the application context and an ad unit id, as an
 * AdItem. The listener translates the wrapper's events. Load and error go through state checks,
 * and a click reports a click. An expand reports a click and then leaving the application, a close
 * reports closed, and a complete reports a reward with no item. markRequesting preloads,
 * markDirtyForActivity shows the ad and reports shown, and destroy clears the callback and drops
 * the wrapper.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.applovin.AppLovinIncentivized;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.error.SimpleErrorMapper;
import com.minovex.adsdk.adsdk_lib.impl.view.ExtraAdEventListener;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class CustomRewardTask extends AdItem {
    AppLovinIncentivized incentivized = null;
    long threadId = 0;

    public CustomRewardTask(String adUnitId) {
        incentivized = new AppLovinIncentivized(AdSdkManager.getAppContext(), adUnitId);
        threadId = Thread.currentThread().getId();

        registerListener(true);
    }

    private void registerListener(boolean isRegister) {
        if (incentivized == null)
            return;
        if (isRegister) {
            ExtraAdEventListener listener = new ExtraAdEventListener() {
                @Override
                public void onLoaded() {
                    CustomRewardTask.this.handleLoaded();
                }

                @Override
                public void onError(String errorMsg, int errorCode) {
                    CustomRewardTask.this.handleFailedToLoad(errorMsg, errorCode);
                }

                // Impressions are ignored; the shown report comes from markDirtyForActivity
                // instead.
                @Override
                public void onImpression() {
                }

                @Override
                public void onClicked() {
                    CustomRewardTask.this.handleCompleted();
                }

                @Override
                public void onExpanded() {
                    CustomRewardTask.this.handleLeftApplication();
                }

                @Override
                public void onClosed() {
                    CustomRewardTask.this.handleClosed();
                }

                @Override
                public void onComplete() {
                    CustomRewardTask.this.handleRewarded();
                }
            };
            incentivized.setCallback(listener);
        } else {
            incentivized.setCallback(null);
        }
    }

    @Override
    public void markRequesting() {
        super.markRequesting();

        if (incentivized != null) {
            incentivized.preload();
        }
    }


    @Override
    public void markDirtyForActivity(Activity activity) {
        super.markDirtyForActivity(activity);

        if (incentivized != null) {
            // onShown is reported as soon as show() returns, not from a wrapper callback.
            incentivized.show();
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
        // The callback is cleared while the wrapper still exists, because registerListener returns
        // early once incentivized is null.
        registerListener(false);
        incentivized = null;
    }

    public void handleLoaded() {
        // Load reports count only while the task is Requesting; anything else is logged and
        // dropped.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning...." + getClassName() + "[" + getTag() + "] HandleRewardBasedVideoLoaded while state != ADTask_State.Requesting");
            return;
        }
        super.onLoaded("");
    }

    public void handleFailedToLoad(String s, int i) {
        // Repeated failures after E_FAIL are dropped so that onFailed runs once.
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage("warning...." + getClassName() + "[" + getTag() + "] HandleRewardBasedVideoFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }
        // SimpleErrorMapper builds the error code from the message alone; the numeric code is only
        // passed on to onFailed.
        this.setErrorCode(SimpleErrorMapper.toErrorCode(s));
        super.onFailed(s, i);
    }

    public void handleClosed() {
        super.onClosed("");
    }

    public void handleRewarded() {
        super.onRewarded2(null, "");
    }

    public void handleCompleted() {
        super.onClicked2();
    }

    public void handleLeftApplication() {
        handleCompleted();
        super.onLeavingApplication("");
    }
}
