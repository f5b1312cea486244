/*
 * Gates content behind a rewarded ad. show first checks on an IO thread whether a record for the
 * source already exists; if it does, the callback gets 1 at once. Otherwise the ad is shown, and a
 * granted reward saves the record before the callback gets 1. pendingKey marks a request in
 * flight, and while it is set, new calls get 5. Other outcomes are 3 when the ad is not ready and
 * 4 when no reward was granted.
 */
package com.minovex.business.library.reward;

import android.app.Activity;
import android.support.v4.util.Consumer;

import com.minovex.analytics.AdEventTracker;
import com.minovex.analytics.Analytics;
import com.minovex.business.ads.RewardedAd;
import com.minovex.data.category.ColorImageRepository;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RewardAdImpl implements RewardAd {
    private Consumer<Integer> callback;
    private Activity activity;
    private RewardedAd rewardAd;
    /**
     * Non-null from the moment show accepts a request until that request resolves, fails or is
     * cancelled.
     */
    private String pendingKey;
    /**
     * Collects show and click events for the current ad and is sent when the ad closes.
     */
    private AdEventTracker reporter;

    public static RewardAd create() {
        return new RewardAdImpl();
    }

    private RewardAdImpl() {

    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setCallback(Consumer<Integer> callback) {
        this.callback = callback;
    }

    /**
     * A null activity or source, or an activity that is finishing or destroyed, ends the call
     * silently with no callback.
     */
    @Override
    public void show(String source) {
        if (activity == null || source == null) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (pendingKey != null) {
            if (callback != null) {
                callback.accept(5);
            }
            return;
        }
        // Set before the async check, so a second call made during the check already counts as
        // busy.
        pendingKey = source;
        //验证是否有数据，验证完才show广告。
        Observable.fromCallable(() -> hasData(source))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean isLoaded) {
                        onLoadResult(isLoaded);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clears the busy mark without calling the callback.
                        pendingKey = null;
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void onLoadResult(Boolean isLoaded) {
                        // The result arrives on the main thread, so requestReward and the callback
                        // both run there.
                        if (isLoaded) {
                            pendingKey = null;
                            if (callback != null) {
                                callback.accept(1);
                            }
                        } else {
                            // show广告
                            requestReward();
                        }
                    }
                });
    }

    /**
     * Runs on the IO scheduler. A record existing for the source counts as already unlocked.
     */
    private static Boolean hasData(String source) throws Exception {
        return ColorImageRepository.getInstance().findRecord(source) != null;
    }

    /**
     * Each request gets a fresh tracker, and the ad object is created once and reused. When the ad
     * is not ready, state 2 is logged as false and the callback gets 3. Otherwise notifications
     * are bound before showAd, and state 2 is logged with whether the show succeeded.
     */
    private void requestReward() {
        reporter = new AdEventTracker();
        initAd();
        if (!rewardAd.showIfReady(true)) {
            Analytics.RewardedStateEvents.logRewardedState(2, false);
            pendingKey = null;
            if (callback != null) {
                callback.accept(3);
            }
            return;
        }
        rewardAd.bindNotify();
        // unbind again when the ad could not be shown
        boolean show = rewardAd.showAd(activity);
        if (!show) {
            rewardAd.unbindNotify();
            pendingKey = null;
        }
        Analytics.RewardedStateEvents.logRewardedState(2, show);
    }

    /**
     * The parameter shadows the field. On success, onCacheLoaded clears the field and reports 1.
     * On an error, the field is cleared with no callback. A null key means nothing is saved and no
     * callback is made.
     */
    private void prefetch(String pendingKey) {
        if (pendingKey == null) {
            return;
        }

        Observable.fromCallable(() -> saveCache(pendingKey))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onCacheLoaded)
                .subscribe(result -> { }, e -> this.pendingKey = null)
        ;
    }

    private static Boolean saveCache(String source) throws Exception {
        // 记录下图片的数据
        ColorImageRepository.getInstance().saveRecord(source);
        return true;
    }

    /**
     * requestSuccess is ignored, and saveCache always returns true.
     */
    private void onCacheLoaded(Boolean requestSuccess) throws Exception {
        pendingKey = null;
        if (callback != null) {
            callback.accept(1);
        }
    }

    /**
     * Only closes the ad if one has been created.
     */
    @Override
    public void cancel() {
        pendingKey = null;
        if (rewardAd != null) {
            RewardedAd.closeRewarded(rewardAd.adId);
        }
    }

    @Override
    public void release() {
        // With activity set to null, show returns early until setActivity is called again.
        cancel();
        pendingKey = null;
        rewardAd = null;
        callback = null;
        activity = null;
    }

    /**
     * Listeners are wired only on creation, so they stay bound to this instance for the life of
     * the ad. A click goes to onRewardEarned, which records a click.
     */
    private void initAd() {
        if (rewardAd == null) {
            rewardAd = new RewardedAd("reward01");
            rewardAd.showListener = this::onRewardShow;
            rewardAd.clickListener = this::onRewardEarned;
            rewardAd.closeListener = this::onRewardClose;
            rewardAd.rewardListener = this::onRewardResult;
        }
    }

    /**
     * Replaces the tracker only when one already exists, so no show is recorded after
     * onRewardClose has cleared it.
     */
    private void onRewardShow(String platform) {
        if (reporter != null) {
            platform = RewardedAd.getPlatform("reward01", platform);
            reporter = new AdEventTracker();
            reporter.recordShow("pic", platform);
        }
    }

    private void onRewardEarned(String platform) {
        if (reporter != null) {
            platform = RewardedAd.getPlatform("reward01", platform);
            reporter.recordClick("pic", platform);
        }
    }

    /**
     * Clearing the tracker means later show and click events are dropped until requestReward
     * creates a new one.
     */
    private void onRewardClose(String platform) {
        Analytics.RewardedAdEvents.logCloseAd("pic");
        if (reporter != null) {
            reporter.send();
            reporter = null;
        }
    }

    /**
     * Notifications are unbound before the result is handled. A reward saves the current key, but
     * if cancel has already cleared it, no callback follows. No reward reports 4.
     */
    private void onRewardResult(String platform, Boolean result) {
        if (rewardAd != null) {
            rewardAd.unbindNotify();
        }
        if (result) {
            Analytics.RewardedAdEvents.logGetReward("pic");
            prefetch(pendingKey);
        } else {
            pendingKey = null;
            if (callback != null) {
                callback.accept(4);
            }
        }
    }
}
