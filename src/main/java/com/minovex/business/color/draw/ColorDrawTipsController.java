/*
 * Ties the tips button to TipManager's count and the rewarded placement. A tap first asks the
 * optional TipRefusal, then spends a stored tip or falls back to the rewarded video. The reward
 * callback grants a tip only when the reward came before the close. requestRefresh redraws the
 * button and reports the count to the TipsCountListener. A DelayedRunner plays the button
 * animation after a pause; it restarts on setup and after a spent tip, and follows onPause and
 * onResume.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.minovex.business.ads.RewardedAd;
import com.minovex.business.color.tips.TipsView;
import com.minovex.business.pay.ShopActivity;
import com.minovex.business.pay.TipManager;
import com.minovex.library.base.NetworkUtils;

/**
 * The hint button of the drawing screen: spends a tip on a tap, or, with none left, offers the
 * rewarded video "reward01". After a while without progress the button plays its animation.
 */
public class ColorDrawTipsController {
    public interface TipActionListener {
        void tipSuccessAction();

        /** 5: no network; any other code: no video ready. */
        void tipFailedAction(int code);
    }

    /** Returns true when the tip must be refused (the veto shows its own hint). */
    public interface TipRefusal {
        boolean refuse();
    }

    public interface TipsCountListener {
        void bindTipsController(ColorDrawTipsController controller);

        void onTipsCountChanged(int count);
    }

    public static final int REQUEST_SHOP = 1112;
    static final int CODE_NETWORK = 5;
    /**
     * Used both when nothing is loaded and when ShowAD fails to bring the video up.
     */
    static final int CODE_NOT_READY = 4;
    private static final long HINT_DELAY = 15000;

    private final Activity activity;
    private final TipsView tipsView;
    private final RewardedAd rewardedAd = new RewardedAd("reward01");
    private final DelayedRunner hintTimer;
    private TipActionListener listener;
    private TipsCountListener countListener;
    /**
     * Set by markRefreshPending; a non-forced requestRefresh redraws only while it is set.
     */
    private boolean refreshPending;

    public ColorDrawTipsController(Activity activity, View tipsButton, TipsView tipsCountView, RelativeLayout root) {
        this.activity = activity;
        this.tipsView = tipsCountView;
        // new Handler() binds to the constructing thread's Looper, so the controller must be built
        // on a thread that has one.
        hintTimer = new DelayedRunner(new Handler(), () -> {
            if (tipsView != null) tipsView.playAnimation();
        }, HINT_DELAY);
        // Runs at each close of the video. It unbinds first so later events of the shared
        // placement skip this handle, then grants a tip only if rewarded, and always redraws.
        rewardedAd.rewardListener = (platform, rewarded) -> {
            rewardedAd.unbindNotify();
            if (rewarded && listener != null) listener.tipSuccessAction();
            requestRefresh(true);
        };
    }

    public void setTipsCountListener(TipsCountListener countListener) {
        this.countListener = countListener;
        // The listener gets the controller back at once so it can call into it.
        if (countListener != null) countListener.bindTipsController(this);
    }

    public void setup(TipActionListener listener, TipRefusal refusal) {
        this.listener = listener;
        // A refused tap returns before any tip is spent or video requested.
        if (tipsView != null) tipsView.setOnClickListener(v -> {
            if (refusal != null && refusal.refuse()) return;
            onTipClicked();
        });
        requestRefresh(true);
        restartHintTimer(true);
    }

    private void onTipClicked() {
        // listener is used without a null check; that holds because the click handler is installed
        // only in setup, after listener is assigned.
        if (TipManager.consumeTip()) {
            requestRefresh(true);
            restartHintTimer(true);
            listener.tipSuccessAction();
        } else {
            showRewardVideo();
        }
    }

    private void showRewardVideo() {
        // Offline: the button is redrawn, so at zero tips it switches to the network-error state,
        // before code 5 is reported.
        if (!NetworkUtils.isConnected(activity)) {
            requestRefresh(true);
            listener.tipFailedAction(CODE_NETWORK);
            return;
        }
        // Not loaded: a request starts without auto display, so the video won't appear on its own
        // later, and the tap reports not ready.
        if (!rewardedAd.isReady()) {
            rewardedAd.setLoading(false);
            listener.tipFailedAction(CODE_NOT_READY);
            return;
        }
        // Bound before showing so show, reward and close events reach the reward listener; unbound
        // again if the show fails.
        rewardedAd.bindNotify();
        if (!rewardedAd.showAd(activity)) {
            rewardedAd.unbindNotify();
            listener.tipFailedAction(CODE_NOT_READY);
        }
    }

    /** Opens the shop; its result comes back through onActivityResult. */
    public void openShop() {
        ShopActivity.startForResultA(activity, REQUEST_SHOP);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored; for the shop, the count is redrawn whatever the result
        // code.
        if (requestCode != REQUEST_SHOP) return;
        // A watch-video result takes the same path as a tap with no tips left.
        if (resultCode == ShopActivity.RESULT_WATCH_VIDEO) {
            showRewardVideo();
        }
        requestRefresh(true);
    }

    /** Starts loading the rewarded video when it may be needed. */
    public void refreshAd() {
        // Loads only with no stored tips and nothing ready: 0 tips and no video starts a request,
        // while 2 tips starts none.
        if (TipManager.getTotalTipCount() <= 0 && !rewardedAd.isReady()) {
            rewardedAd.setLoading(false);
        }
        requestRefresh(true);
    }

    /** Redraws the tips count now when forced, else only when a refresh was marked pending. */
    public void requestRefresh(boolean force) {
        // A non-forced call with nothing pending returns at once; any call that proceeds clears
        // the pending mark.
        if (!force && !refreshPending) return;
        refreshPending = false;
        int count = TipManager.getTotalTipCount();
        if (tipsView != null) {
            // Above zero the number is shown; at zero the button offers a video when online, else
            // shows a network error.
            if (count > 0) tipsView.setNumber(count);
            else if (NetworkUtils.isConnected(activity)) tipsView.showAd();
            else tipsView.showNetworkError();
        }
        // The listener hears every redraw's count, including zero, which DrawHelper uses to show
        // or hide its shop button.
        if (countListener != null) countListener.onTipsCountChanged(count);
    }

    public void markRefreshPending() {
        refreshPending = true;
    }

    public void restartHintTimer(boolean schedule) {
        // Cancelling first means a restart never leaves two runs queued; passing false just stops
        // the timer.
        hintTimer.cancel();
        if (schedule) hintTimer.schedule();
    }

    /** Called once the tips button has been brought on screen. */
    public void showTips() {
        requestRefresh(true);
        if (tipsView != null) tipsView.playAnimation();
    }

    public void onResume() {
        // Also redraws, so the display catches up with any change to the count made while paused.
        hintTimer.resume();
        requestRefresh(true);
    }

    public void onPause() {
        hintTimer.pause();
    }

    public void onDestroy() {
        hintTimer.cancel();
        // Unbinding removes this controller's handle from the shared placement map once the screen
        // goes away.
        rewardedAd.unbindNotify();
        if (tipsView != null) tipsView.destroy(activity);
    }
}
