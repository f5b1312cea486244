/*
 * Runs one Facebook Audience Network rewarded video as an AdItem. The constructor builds the ad
 * for a placement and attaches one listener, markRequesting loads it and markDirtyForActivity
 * shows it. destroy detaches the listener and destroys the ad. Load, error, close and click
 * callbacks are compared with the thread that constructed the task; on any other thread they are
 * reposted through MainThreadPoster to a matching OnMain method. The rewardPending flag is set on
 * show and cleared on close, so a close is reported once per show.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.error.ServerErrorMapper;
import com.minovex.adsdk.adsdk_lib.impl.util.MainThreadPoster;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class FacebookRewardTask extends AdItem {
    RewardedVideoAd rewardedVideoAd = null;
    /**
     * Id of the thread that built the task. The handlers compare the callback thread with it to
     * decide whether to repost.
     */
    long threadId = 0;
    /**
     * True between a show and the first close that follows it. A close with no pending show is not
     * reported.
     */
    boolean rewardPending = false;

    public FacebookRewardTask(String placementId) {
        rewardedVideoAd = new RewardedVideoAd(AdSdkManager.getAppContext(), placementId);
        threadId = Thread.currentThread().getId();

        registerListener(true);
    }

    private void registerListener(boolean isRegister) {
        if (rewardedVideoAd == null)
            return;
        if (isRegister) {
            RewardedVideoAdExtendedListener listener = new RewardedVideoAdExtendedListener() {
                @Override
                public void onRewardedVideoCompleted() {
                    FacebookRewardTask.this.handleCompleted();
                }

                @Override
                public void onRewardedVideoClosed() {
                    FacebookRewardTask.this.handleClosed();

                }

                @Override
                public void onRewardedVideoActivityDestroyed() {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // The message and code come from the AdError; the message is later parsed into
                    // the task's error code.
                    FacebookRewardTask.this.handleError(adError.getErrorMessage(), adError.getErrorCode());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    FacebookRewardTask.this.handleAdLoaded();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                    FacebookRewardTask.this.handleClicked();
                }
            };
            rewardedVideoAd.setAdListener(listener);
        } else {
            rewardedVideoAd.setAdListener(null);
        }
    }

    @Override
    public void markRequesting() {
        super.markRequesting();

        if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd();
        }
    }


    @Override
    public void markDirtyForActivity(Activity activity) {
        super.markDirtyForActivity(activity);

        if (rewardedVideoAd != null) {
            rewardedVideoAd.show();
            // The flag is set after show() so that the close following this show is reported.
            rewardPending = true;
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
        // The ad is destroyed after its listener is detached. A second destroy finds the field
        // null and skips this step.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
        rewardedVideoAd = null;
    }

    public void handleAdLoaded() {
        // The state check runs on the callback thread before any repost, and it is repeated
        // when the posted Runnable runs.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning...." + getClassName() + "[" + getTag() + "] RewardedVideoAdDidLoad while state != ADTask_State.Requesting");
            return;
        }
        long threadId = Thread.currentThread().getId();
        // Off the constructing thread the load is reposted; on it, the base load handling runs
        // directly.
        if (threadId != this.threadId) {
            AdLog.logMessage("warning......facebook RewardedVideoAdDidLoad thread = " + threadId + ", mainThreadID = " + this.threadId);
            MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
                @Override
                public void onHandler() {
                    handleLoadedOnMain();
                }
            });


        } else {

            super.onLoaded("");
        }


    }

    /**
     * The Requesting check runs again because the state may have changed between posting and
     * running.
     */
    private void handleLoadedOnMain() {
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning...." + getClassName() + "[" + getTag() + "] RewardedVideoAdDidLoad while state != ADTask_State.Requesting");
            return;
        }
        super.onLoaded("");
    }

    public void handleError(String s, int i) {
        // Duplicate failures are dropped only here; the reposted handleErrorOnMain does not check
        // the state again.
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage("warning...." + getClassName() + "[" + getTag() + "] 回调RewardedVideoAdDidFailWithError while state == ADTask_State.E_FAIL");
            return;
        }
        long threadId = Thread.currentThread().getId();
        if (threadId != this.threadId) {
            AdLog.logMessage("warning......facebook RewardedVideoAdDidFailWithError thread = " + threadId + ", mainThreadID = " + this.threadId);
            MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
                @Override
                public void onHandler() {
                    handleErrorOnMain(s, i);
                }
            });
        } else {

            // ServerErrorMapper derives the error code from the message text, and the numeric code
            // goes to onFailed unchanged.
            this.setErrorCode(ServerErrorMapper.parseServerError(s));
            super.onFailed(s, i);
        }


    }

    private void handleErrorOnMain(String s, int i) {
        this.setErrorCode(ServerErrorMapper.parseServerError(s));
        super.onFailed(s, i);
    }

    public void handleClosed() {
        long threadId = Thread.currentThread().getId();
        // Close reposts the same way as load and error. The once-per-show rule is applied on
        // whichever thread finally handles the close.
        if (threadId != this.threadId) {
            AdLog.logMessage("warning......facebook RewardedVideoAdDidClose thread = " + threadId + ", mainThreadID = " + this.threadId);
            MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
                @Override
                public void onHandler() {
                    handleClosedOnMain();
                }
            });
        } else {
            // only report close once per show
            if (rewardPending) {
                rewardPending = false;
                super.onClosed("");
            }
        }
    }

    private void handleClosedOnMain() {
        // The flag is cleared before reporting, which keeps a second close for the same show from
        // reaching onClosed.
        if (rewardPending) {
            rewardPending = false;
            super.onClosed("");
        }
    }


    public void handleClicked() {
        long threadId = Thread.currentThread().getId();
        // Clicks are forwarded without any state check, either directly on the constructing thread
        // or through a repost.
        if (threadId != this.threadId) {
            AdLog.logMessage("warning......facebook RewardedVideoAdDidClick thread = " + threadId + ", mainThreadID = " + this.threadId);
            MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
                @Override
                public void onHandler() {
                    handleClickedOnMain();
                }
            });
        } else {
            super.onClicked2();
        }

    }

    private void handleClickedOnMain() {
        super.onClicked2();
    }


    public void handleCompleted() {
        Thread.currentThread().getId();
        // Video completion is reported as a reward with no item and an empty name, and it is not
        // rerouted to the constructing thread.
        super.onRewarded2(null, "");
    }
}
