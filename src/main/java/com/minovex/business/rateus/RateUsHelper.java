/*
 * Decides when to prompt for a store rating and shows the rating dialog. checkAndRecordFinish,
 * called as pictures are finished, records each picture in preferences and sets a static pending
 * flag when a prompt is due; createIfNeeded later consumes that flag, shows the dialog through a
 * new instance and counts the alert. Checks stop after two counted alerts, and tapping rate
 * persists a marker that ends them too. Rating schedules a delayed toast pointing to the Play
 * Store, and submitFeedback sends a rating with text over HTTP in the background.
 */
package com.minovex.business.rateus;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.abtest.ABTestConfigManager;
import com.minovex.analytics.Analytics;
import com.minovex.common.util.GooglePlayUtils;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.PrefsUtils;
import com.minovex.library.base.ToastUtil;
import com.minovex.restful.net.RequestFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class RateUsHelper {

    private Handler handler;

    private Runnable finishCallback;

    private RateUsDialog rateUsDialog;

    /**
     * Shared by all instances and kept only in memory, so a due prompt lasts from the check to the
     * next createIfNeeded but not across a process restart.
     */
    private static boolean pendingShow;

    private final String source;

    /**
     * Kept as one instance so removeCallbacks can find and cancel the posted task.
     */
    private Runnable showCommentHintTask = () -> showCommentInPlayStoreHint();

    public RateUsHelper(Handler handler, String source) {
        this.handler = handler;
        this.source = source;
    }


    /**
     * Returns false without showing when the activity is finishing or destroyed, letting
     * createIfNeeded keep the prompt pending.
     */
    public boolean showDialog(Activity activity, String style) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        showRateUsDialog(activity, style);
        rateUsDialog.show();
        Analytics.RateDialogEvents.logShow(style);
        return true;
    }

    public void dismissDialog() {
        if (rateUsDialog != null) {
            rateUsDialog.dismiss();
            rateUsDialog = null;
        }
    }


    public static void markWriteClicked() {
        PrefsUtils.putInt("rateus_click_write_view", 1);
    }

    public static boolean isWriteClicked() {
        return PrefsUtils.getInt("rateus_click_write_view", 0) != 0;
    }

    /**
     * Drops the finish callback, closes the dialog and removes any comment hint still queued on
     * the handler.
     */
    public void cancel() {
        finishCallback = null;
        if (rateUsDialog != null) {
            rateUsDialog.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacks(showCommentHintTask);
        }
    }


    /**
     * The parameter named source receives the style string from showDialog, and it becomes the
     * dialog's source used in analytics.
     */
    private void showRateUsDialog(Context context, String source) {
        if (rateUsDialog != null) {
            rateUsDialog.dismiss();
            return;
        }
        rateUsDialog = new RateUsDialog(context, new RateUsDialog.Listener() {
            @Override
            public void onClose() {
                Analytics.RateDialogEvents.logClose(rateUsDialog.source);
                runFinishCallback();
            }

            @Override
            public void onNotNow() {
                Analytics.RateDialogEvents.logNotNowClick(rateUsDialog.source);
                runFinishCallback();
            }

            @Override
            public void onRate() {
                // Persisting the write marker makes checkAndRecordFinish return at once from now
                // on.
                markWriteClicked();
                Analytics.RateDialogEvents.logWriteReviewClick(rateUsDialog.source);
                scheduleCommentHint(context);
                // The dialog has already dismissed itself before calling onRate; this only drops
                // the reference.
                dismissDialog();
            }
        }, source);

    }

    private static void showCommentInPlayStoreHint() {
        ToastUtil.show(R.string.pbn_toast_hint_comment_in_play_store);
    }


    public void scheduleCommentHint(Context context) {
        if (GooglePlayUtils.isGooglePlayAvailable(context)) {
            // Removing before posting keeps at most one hint queued, shown 1500 ms after the
            // latest rate tap; without Google Play an error toast appears at once.
            handler.removeCallbacks(showCommentHintTask);
            handler.postDelayed(showCommentHintTask, 1500);
        } else {
            ToastUtil.show(R.string.pbn_err_msg_google_play_not_available);
        }
    }

    protected void runFinishCallback() {
        if (finishCallback != null) {
            finishCallback.run();
        }
    }

    /**
     * The request is sent regardless of connectivity; only the dismissal and the toast depend on
     * whether a network is available at that moment.
     */
    public void submitFeedback(Context context, int opt, String content) {
        int rating = toRateStyle(opt);
        sendFeedbackRequest(rating, content, null);
        if (NetworkUtils.isNetworkAvailable(context)) {
            dismissDialog();
            ToastUtil.show(R.string.pbn_common_msg_submit_success);
        } else {
            ToastUtil.show(R.string.pbn_err_msg_network);
        }
    }

    private static void sendFeedbackRequest(int rate, String content, Handler handler) {
        Logger.logWithTag("Feedback", "sendRequest", rate, content);
        // Builds a new client per request with retries on connection failure; the response body is
        // logged and the response closed in finally, and failures are only printed.
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .build();
        Call call = client.newCall(RequestFactory.buildFeedbackRequest(rate, content, false));
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    Logger.logWithTag("Feedback", response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
            }
        });
    }


    /**
     * Stops once rate was tapped or two alerts were shown; the picture is still recorded when a
     * prompt is already pending.
     */
    public static void checkAndRecordFinish(String imgId) {
        if (isWriteClicked()) {
            return;
        }

        int cnt = getAlertCount();
        if (cnt >= 2) {
            return;
        }

        int countFinished = RateUsHelper.recordFinishedPic(imgId);
        if (pendingShow) {
            return;
        }

        boolean show = false;
        // First prompt: the first distinct finished picture while no alert has been shown.
        if (countFinished == 1 && cnt == 0) {
            // 第一次后弹
            show = true;
        } else {
            // Later prompt: needs at least the configured picture count (10 if unset) and the
            // usage-day count from AppUsageTracker at the configured days (5 if unset); e.g. 10
            // pictures but 4 days keeps waiting.
            int uniqueDays = AppUsageTracker.getVersionUseDays(true);
            // 第2次，要求超过一定天数才弹出
            if (countFinished >= RateUsHelper.getMaxRecordCount()
                    && uniqueDays >= RateUsHelper.getRetentionDays()) {
                show = true;

            }

        }
        if (show) {
            pendingShow = true;

        }
    }

    public static RateUsHelper createIfNeeded(String source, Handler handler, Fragment fragment) {
        if (pendingShow) {
            pendingShow = false;
            // One alert already counted selects style "rate2"; otherwise "rate1".
            String cur = getAlertCount() == 1 ? "rate2" : "rate1";
            RateUsHelper rateUsHelper = new RateUsHelper(handler, source);
            // If the activity cannot show the dialog, the flag is restored so a later call
            // retries, and the alert is not counted.
            if (!rateUsHelper.showDialog(fragment.getActivity(), cur)) {
                pendingShow = true;
                return null;
            }
            incrementAlertCount();
            return rateUsHelper;
        }
        return null;
    }

    private static int getMaxRecordCount() {
        // Zero from the A/B scheme means unset, giving the default of 10.
        int cnt = ABTestConfigManager.getInstance().loadScheme(App.getInstance()).finishedPics;
        Logger.log("[rateus] maxRecordCnt == " + cnt);
        return cnt == 0 ? 10 : cnt;
    }

    private static int getRetentionDays() {
        int retentionDays = ABTestConfigManager.getInstance().loadScheme(App.getInstance()).retentionDays;
        Logger.log("[rateus] retentionDays == " + retentionDays);
        return retentionDays == 0 ? 5 : retentionDays;
    }

    /**
     * Stores distinct paths joined by ';' and returns how many are stored. With a limit of 10:
     * nine stored plus a new path gives 10; ten stored plus a new path is still appended, giving
     * 11; after that the length exceeds 10 and 10 is returned without writing.
     */
    public static int recordFinishedPic(String path) {
        String key = "rateus_finish_detail";
        String prev = PrefsUtils.getString(key, "");

        int cnt = 0;
        if (!TextUtils.isEmpty(prev)) {
            String[] arr = prev.split(";");
            cnt = arr.length;
            int maxCount = getMaxRecordCount();
            if (arr.length > getMaxRecordCount()) {
                return maxCount;
            }
            // 如果发现有重复的，直接返回count
            for (String item : arr) {
                // A repeated path returns the current count without writing.
                if (item.equals(path)) {
                    return arr.length;
                }
            }
        }
        if (!TextUtils.isEmpty(prev)) {
            prev = prev + ";" + path;
        } else {
            prev = path;
        }

        cnt ++;
        PrefsUtils.putString(key, prev);

        return cnt;
    }

    private static int getAlertCount() {
        // Stored as a long and narrowed to int.
        return (int) PrefsUtils.getLong("rateus_alert_cnt", 0L);
    }

    public static int incrementAlertCount() {
        int cnt = getAlertCount();
        cnt += 1;
        PrefsUtils.putLong("rateus_alert_cnt", cnt);
        return cnt;
    }

    /**
     * Maps option 0 to rating 1, option 1 to 3 and any other value to 0.
     */
    private static int toRateStyle(int opt) {
        return opt == 0 ? 1 : (opt == 1 ? 3 : 0);
    }


}
