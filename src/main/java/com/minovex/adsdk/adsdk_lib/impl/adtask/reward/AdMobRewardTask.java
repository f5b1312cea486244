/*
 * Drives one AdMob rewarded-video request through the AdItem life cycle on top of AdMob's
 * process-wide RewardedVideoAd instance. Every task shares that instance, so each one registers
 * its listener with RewardListenerDispatcher under its ad unit id. markRequesting records that id
 * in a static field, and the dispatcher uses it to route callbacks to the task that asked last.
 * The handle methods translate AdMob callbacks into AdItem events and drop out-of-order loads and
 * duplicate failures. A static instance count decides when destroy may release the shared ad.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.admob.AdMobUtils;
import com.minovex.adsdk.adsdk_lib.impl.AdConfigManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.error.ErrorMapper;
import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class AdMobRewardTask extends AdItem {
    RewardedVideoAd rewardedVideoAd = null;
    String adUnitId = "";
    String testDeviceId = "";
    long threadId = 0;

    /**
     * Shared by all tasks. It is written only by markRequesting and read by
     * RewardListenerDispatcher to pick which registered listener receives a callback.
     */
    static String currentAdUnitId = "";

    static public String getCurrentAdUnitId() {
        return currentAdUnitId;
    }

    /**
     * Counts live tasks holding the shared rewarded ad. The constructor raises it and destroy
     * lowers it, so the ad is destroyed only when the last holder goes. Example: two tasks give 2;
     * destroying one leaves 1 and keeps the ad; destroying the second reaches 0 and calls destroy.
     */
    private static int instanceCount = 0;

    private Context context;

    public AdMobRewardTask(AdConfigManager configManager, String adUnitId, String testDeviceId) {
        this.adUnitId = adUnitId;
        this.testDeviceId = testDeviceId;
        // The application context is the default. It is replaced by an Activity that is not
        // destroyed, but only when AdMobUtils reports an AdMob app id in that context.
        Context context = AdSdkManager.getAppContext();
        if (AdMobUtils.hasAdMobAppId(context)) {
            Activity activity = configManager.getCurrentActivity();
            if (activity != null && (!activity.isDestroyed())) {
                context = activity;
            }
        }
        this.context = context;
        // The context is stored because destroy must pass the same one back to
        // RewardedVideoAd.destroy.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        instanceCount++;
        threadId = Thread.currentThread().getId();

        registerListener(true);
    }

    private void registerListener(boolean isRegister) {
        if (rewardedVideoAd == null)
            return;
        if (isRegister) {
            //注册监听器
            RewardListenerDispatcher dispatcher = RewardListenerDispatcher.getInstance();
            // The dispatcher keys listeners by ad unit id, so a second task registering with the
            // same id replaces the first task's listener.
            dispatcher.registerListener(
                    adUnitId,
                    new RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded() {
                            AdMobRewardTask.this.handleLoaded();
                        }

                        @Override
                        public void onRewardedVideoAdOpened() {
                            AdMobRewardTask.this.handleOpened();
                        }

                        @Override
                        public void onRewardedVideoStarted() {
                            AdMobRewardTask.this.handleStarted();
                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            AdMobRewardTask.this.handleClosed();
                        }

                        @Override
                        public void onRewarded(RewardItem rewardItem) {
                            AdMobRewardTask.this.handleRewarded(rewardItem);
                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {
                            AdMobRewardTask.this.handleLeftApplication();
                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int i) {
                            // ErrorMapper describes the raw AdMob error code, and both the
                            // description and the code are forwarded.
                            AdMobRewardTask.this.handleFailedToLoad(ErrorMapper.describeErrorType(i), i);
                        }

                        // Completion is not reported here; the reward arrives through onRewarded
                        // instead.
                        @Override
                        public void onRewardedVideoCompleted() {
                        }
                    }
            );
        } else {
            RewardListenerDispatcher dispatcher = RewardListenerDispatcher.getInstance();
            // Passing null removes this ad unit's entry. Once no entries remain, the dispatcher
            // detaches itself from the shared ad.
            dispatcher.registerListener(adUnitId, null);
        }
    }

    @Override
    public void markRequesting() {
        super.markRequesting();

        IntHolder threadCount = new IntHolder();
        // If AdMobUtils reports too many worker threads, the request fails at once with code 0. It
        // returns before currentAdUnitId changes, so callback routing stays with the previous
        // requester.
        boolean isSuccess = AdMobUtils.checkThreadLimit(threadCount);
        if (!isSuccess) {
            AdLog.logMessage("[admob] checkAdWorkerThreads return faiure: thread count " + threadCount.value);
            onFailed("too many adworker threads!", 0);
            return;
        }
        //记录当前使用的adUnitId
        AdMobRewardTask.currentAdUnitId = adUnitId;
        // The routing id is set before loadAd so that the load callbacks reach this task through
        // the dispatcher. An empty testDeviceId adds no test device to the request.
        if (rewardedVideoAd != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            if (!TextUtils.isEmpty(testDeviceId)) {
                AdLog.logMessage("[admob] addTestDevice: " + testDeviceId);
                builder.addTestDevice(testDeviceId);
            }
            rewardedVideoAd.loadAd(adUnitId, builder.build());
        }
    }


    @Override
    public void markDirtyForActivity(Activity activity) {
        super.markDirtyForActivity(activity);

        if (rewardedVideoAd != null) {
            // onShown is reported right after show() is called rather than from an AdMob open
            // callback, since handleOpened reports nothing.
            rewardedVideoAd.show();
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
        // A null ad means destroy has already run. A second call therefore returns early and does
        // not lower instanceCount again.
        if (rewardedVideoAd == null)
            return;
        registerListener(false);
        instanceCount--;
        // The count is clamped to zero so it cannot stay negative.
        if (instanceCount <= 0) {
            rewardedVideoAd.destroy(context);
            instanceCount = 0;
        }
        context = null;
        rewardedVideoAd = null;
    }

    public void handleLoaded() {
        // A load callback counts only while the task is Requesting; late or repeated loads are
        // logged and dropped.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning...." + getClassName() + "[" + getTag() + "] HandleRewardBasedVideoLoaded while state != ADTask_State.Requesting");
            return;
        }
        Thread.currentThread().getId();
        super.onLoaded("");
    }

    public void handleFailedToLoad(String s, int i) {
        // A failure that arrives when the task is already E_FAIL is ignored, so onFailed runs once
        // per failure.
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage("warning...." + getClassName() + "[" + getTag() + "] HandleRewardBasedVideoFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }
        Thread.currentThread().getId();
        // The error code is mapped from both the description and the raw AdMob code before the
        // base failure handling runs.
        this.setErrorCode(ErrorMapper.toErrorCode(s, i));
        super.onFailed(s, i);
    }

    public void handleOpened() {
        Thread.currentThread().getId();
    }

    public void handleStarted() {
    }

    public void handleClosed() {
        Thread.currentThread().getId();
        super.onClosed("");
    }

    public void handleRewarded(RewardItem reward) {
        Thread.currentThread().getId();
        // The reward's class name is passed along with the item, or an empty string when the item
        // is null.
        super.onRewarded2(reward, reward == null ? "" : reward.getClass().getName());
    }

    public void markCompleted() {
        //用户点击广告
        super.onClicked2();
    }

    public void handleLeftApplication() {
        // Leaving the application is reported as a click first, then as leaving.
        markCompleted();
        super.onLeavingApplication("");
    }

}
