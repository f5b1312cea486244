/*
 * Turns the app's screen, dialog and action events into calls on AnalyzeTracker, each built from a
 * fixed event name, a label and often a free-form parameter. The outer class holds the generic
 * helpers logEvent, logEventWithParam, logEventWithValue and logEventWithBundle. The nested
 * classes fill in the names and pass them to those helpers or straight to AnalyzeTracker. Shared
 * static state is a lock, a queue of deferred tasks and an initialized flag. init must run once
 * the App exists, and work given to runWhenInitialized before then waits in the queue until init
 * runs it. Most other methods send at once without checking that flag.
 */
package com.minovex.analytics;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.App;
import com.minovex.business.self.login.TLoginException;
import com.minovex.cache.entry.CacheEntry;
import com.minovex.cache.entry.CacheRecord;
import com.minovex.common.analyze.AnalyzeTracker;
import com.minovex.common.util.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Wrapper of {@link AnalyzeTracker} that logs the app's events.
 */
public final class Analytics {

    /**
     * Monitor for both initialized and pendingTasks, so the check in runWhenInitialized and the
     * flag change in init cannot interleave; without it a task could be queued just after init had
     * drained the list and never run.
     */
    private static final Object lock = new Object();
    /**
     * Holds tasks given to runWhenInitialized before init; a LinkedList keeps insertion order, so
     * init runs them in the order they were queued. It is only read or changed while holding lock.
     */
    private static final List<Runnable> pendingTasks = new LinkedList<>();


    /**
     * Set to true in init under lock and never set back in the code shown; runWhenInitialized
     * reads it to choose between queueing and running.
     */
    private static boolean initialized = false;

    /**
     * Compared with "gp" and "cn" to choose between event variants; since it holds "gp", checks
     * against "gp" take their true branch and checks against "cn" their false branch, e.g.
     * logEventWithValue sends its number as a text parameter.
     */
    private static final String CHANNEL_FB = "gp";


    /**
     * Initializes analytics through {@link AnalyticsInitializer#initAnalytics(App)} and
     * {@link AnalyzeTracker}, then runs the tasks queued before initialization.
     *
     * @param app Context
     * @see AnalyticsInitializer
     */
    public static void init(@NonNull App app) {
        // Both setup calls finish before the flag is raised, so a queued task that reaches
        // AnalyzeTracker finds it already set up.
        AnalyticsInitializer.initAnalytics(app);
        AnalyzeTracker.init(app);
        // The queue is drained while holding lock: a caller on another thread reaching
        // runWhenInitialized blocks until every queued task has run, so its task cannot overtake
        // earlier ones; a queued task that itself calls runWhenInitialized re-enters the monitor
        // on the same thread, sees initialized as true and runs at once, so the list is not
        // changed during the loop.
        synchronized (lock) {
            initialized = true;
            if (pendingTasks.size() == 0) {
                return;
            }
            // Each task runs on the thread that called init, not the one that queued it; an
            // exception thrown by one task leaves init before the tasks after it run.
            for (Runnable pendingTask : pendingTasks) {
                pendingTask.run();
            }
        }
    }

    /**
     * Wrapper api of {@link AnalyzeTracker#setUserProperty(String, String)}.
     *
     * @param key   String
     * @param value String
     */
    public static void setUserProperty(String key, String value) {
        AnalyzeTracker.setUserProperty(key, value);
    }

    /**
     * Wrapper api of {@link AnalyzeTracker#setEnabled(boolean)}.
     *
     * @param enabled boolean
     */
    public static void setEnabled(boolean enabled) {
        AnalyzeTracker.setEnabled(enabled);
    }

    /**
     * Wrapper api of {@link AnalyzeTracker#setDebugLogging(boolean)}.
     *
     * @param debug boolean
     */
    public static void setDebugMode(boolean debug) {
        AnalyzeTracker.setDebugLogging(debug);
    }


    /**
     * ActiveDaysEvents reads this to skip all three of its sends when AnalyzeTracker reports
     * tracking as off.
     */
    public static boolean isEnabled() {
        return AnalyzeTracker.isEnabled();
    }


    /**
     * Run the task when analytics initialized, otherwise queue it until then.
     *
     * @param task Runnable to be run when initialized
     */
    public static void runWhenInitialized(Runnable task) {
        // Check and action happen under one lock, so a task cannot slip in between init raising
        // the flag and init draining the queue. Before init the task is only stored, keeping
        // whatever its lambda captured; after init it runs synchronously on the caller's thread
        // while the lock is held.
        synchronized (lock) {
            if (!initialized) {
                pendingTasks.add(task);
            } else {
                task.run();
            }
        }
    }

    /**
     * Two-part form with no parameter; classes whose events carry no varying detail go through
     * here, e.g. HomeScreenEvents.logShow sends ("scr_home", "show").
     */
    public static void logEvent(@NonNull String event, @NonNull String label) {
        AnalyzeTracker.trackEvent(event, label);
    }


    /**
     * Three-part form: event name, label and a parameter such as an image id, a source screen or a
     * count as text; e.g. PicFinishEvents.logFinish("12") sends ("pic_finish", "finish", "p_12").
     */
    public static void logEventWithParam(@NonNull String event, @NonNull String label,
                                         @NonNull String param) {
        AnalyzeTracker.trackEventWithLabel(event, label, param);
    }

    @Deprecated
    public static void logEventWithValue(@NonNull String event, @NonNull String param, long value) {
        // Because CHANNEL_FB holds "gp", the number goes out as the text parameter of a labelled
        // event, so ("act_scan_picture_time", "click_picture", 800) becomes the parameter "800";
        // the numeric trackEventWithValue branch applies for any other channel value.
        if (CHANNEL_FB.equals("gp")) {
            AnalyzeTracker.trackEventWithLabel(event, param, String.valueOf(value));
        } else {
            AnalyzeTracker.trackEventWithValue(event, param, value);
        }
    }

    /**
     * Passes the bundle to AnalyzeTracker as given; callers such as RewardedAdEvents.logWithBundle
     * and ColoringScreenEvents.logWithBundle fill its keys themselves.
     */
    public static void logEventWithBundle(@NonNull String event, @NonNull Bundle bundle) {
        AnalyzeTracker.trackBundleEvent(event, bundle);
    }

    public static class FirstColorEvents {
        public static void logFirstColor(int count, long secs) {
            // Both numbers are stored as strings rather than numeric bundle values, so count 3 and
            // secs 42 give pic_count "3" and cost_time "42" under act_first_color; this bypasses
            // logEventWithBundle and calls AnalyzeTracker directly.
            Bundle bundle = new Bundle();
            bundle.putString("pic_count", String.valueOf(count));
            bundle.putString("cost_time", String.valueOf(secs));
            AnalyzeTracker.trackBundleEvent("act_first_color", bundle);
        }
    }

    /**
     * Image ids get different prefixes here: "jigsaw_" for a finished jigsaw and "p_" for an
     * unlocked picture, so imgId "7" yields "jigsaw_7" or "p_7" under the same act_jig event.
     */
    public static class JigsawFinishEvents {
        public static void logJigFinish(@NonNull String imgId) {
            logEventWithParam("act_jig", "finish", "jigsaw_" + imgId);
        }

        public static void logPicUnlock(@NonNull String imgId) {
            logEventWithParam("act_jig", "pic_unlock", "p_" + imgId);
        }
    }

    /**
     * Every method sends scr_motiv_jig with a show or click label and "jigsaw_" plus the image id
     * as parameter, so all actions on one jigsaw share that parameter.
     */
    public static class MotivJigsawEvents {
        public static void logJigShow(@NonNull String imgId) {
            logEventWithParam("scr_motiv_jig", "show", "jigsaw_" + imgId);
        }

        public static void logLockPicClick(@NonNull String imgId) {
            logEventWithParam("scr_motiv_jig", "clk_lock_pic", "jigsaw_" + imgId);
        }

        public static void logGrayShareClick(@NonNull String imgId) {
            logEventWithParam("scr_motiv_jig", "clk_grayshare", "jigsaw_" + imgId);
        }

        public static void logShareClick(@NonNull String imgId) {
            logEventWithParam("scr_motiv_jig", "clk_share", "jigsaw_" + imgId);
        }

        public static void logDownloadClick(@NonNull String imgId) {
            logEventWithParam("scr_motiv_jig", "clk_download", "jigsaw_" + imgId);
        }
    }

    /**
     * Fixed show and click labels for dlg_2_hints, each sent with no parameter.
     */
    public static class HintsDialogEvents {
        public static void logShow() {
            logEvent("dlg_2_hints", "show");
        }

        public static void logContinueClick() {
            logEvent("dlg_2_hints", "clk_continue");
        }

        public static void logLeaveClick() {
            logEvent("dlg_2_hints", "clk_leave");
        }
    }

    /**
     * Each tag goes to three sinks in this order: logEvent, then
     * AnalyzeTracker.trackFacebookEvent, then trackAppsflyEvent, always with event name user_tags
     * and the same string as label.
     */
    public static class UserTagEvents {
        public static void tagActive4Days7() {
            logEvent("user_tags", "marketing_4active_7d");
            AnalyzeTracker.trackFacebookEvent("user_tags", "marketing_4active_7d");
            AnalyzeTracker.trackAppsflyEvent("user_tags", "marketing_4active_7d");
        }

        public static void tagShare3Pic() {
            logEvent("user_tags", "marketing_share_3pic");
            AnalyzeTracker.trackFacebookEvent("user_tags", "marketing_share_3pic");
            AnalyzeTracker.trackAppsflyEvent("user_tags", "marketing_share_3pic");
        }

        public static void tagShare5Pic() {
            logEvent("user_tags", "marketing_share_5pic");
            AnalyzeTracker.trackFacebookEvent("user_tags", "marketing_share_5pic");
            AnalyzeTracker.trackAppsflyEvent("user_tags", "marketing_share_5pic");
        }

        public static void tagDownload1Pic1Day() {
            logEvent("user_tags", "marketing_download_1pic_1day");
            AnalyzeTracker.trackFacebookEvent("user_tags", "marketing_download_1pic_1day");
            AnalyzeTracker.trackAppsflyEvent("user_tags", "marketing_download_1pic_1day");
        }

        public static void tagDownload3Pic() {
            logEvent("user_tags", "marketing_download_3pic");
            AnalyzeTracker.trackFacebookEvent("user_tags", "marketing_download_3pic");
            AnalyzeTracker.trackAppsflyEvent("user_tags", "marketing_download_3pic");
        }

        public static void tagDownload5Pic() {
            logEvent("user_tags", "marketing_download_5pic");
            AnalyzeTracker.trackFacebookEvent("user_tags", "marketing_download_5pic");
            AnalyzeTracker.trackAppsflyEvent("user_tags", "marketing_download_5pic");
        }

        public static void tagShare1Pic1Day() {
            logEvent("user_tags", "marketing_share_1pic_1day");
            AnalyzeTracker.trackFacebookEvent("user_tags", "marketing_share_1pic_1day");
            AnalyzeTracker.trackAppsflyEvent("user_tags", "marketing_share_1pic_1day");
        }


        public static void tagFinishPicsDays(int picCount, int days) {
            // Locale.US keeps the digits in ASCII whatever the device locale; picCount 10 and days
            // 3 give "marketing_finish_10pic_3day", which then goes to the same three sinks as the
            // fixed tags.
            String scheme = String
                    .format(Locale.US, "marketing_finish_%dpic_%dday", picCount, days);
            logEvent("user_tags", scheme);
            AnalyzeTracker.trackFacebookEvent("user_tags", scheme);
            AnalyzeTracker.trackAppsflyEvent("user_tags", scheme);
        }
    }

    /**
     * Each outcome is sent to act_data_sync with label success or failed and the direction
     * upload_data or download_data as parameter; the two failure methods also send a second event
     * with details.
     */
    public static class DataSyncEvents {
        public static void logUploadSuccess() {
            AnalyzeTracker.trackEventWithLabel("act_data_sync", "success", "upload_data");
        }

        public static void logDownloadSuccess() {
            AnalyzeTracker.trackEventWithLabel("act_data_sync", "success", "download_data");
        }

        private static void logSyncFailed(boolean download) {
            // true picks "download_data" and false "upload_data"; only the two failure methods
            // below call this.
            String method = download ? "download_data" : "upload_data";
            AnalyzeTracker.trackEventWithLabel("act_data_sync", "failed", method);
        }

        public static void logUploadFailure(@Nullable CacheRecord record) {
            // A failure produces two events: first the general act_data_sync failed/upload_data,
            // then r_upload_fail with details.
            logSyncFailed(false);
            // A null record still produces the detail event, with "unknown" as both label and
            // parameter.
            if (record == null) {
                AnalyzeTracker.trackEventWithLabel("r_upload_fail", "unknown", "unknown");
            } else {
                // The label is "e" plus the record size, so size 4 gives "e4"; the key passes
                // through StringUtils.truncate with a limit of 50 before it is sent.
                AnalyzeTracker.trackEventWithLabel("r_upload_fail",
                        "e" + record.size, StringUtils.truncate(record.key, 50));
            }
        }

        public static void logDownloadFailure(@Nullable CacheEntry entry) {
            logSyncFailed(true);
            if (entry == null) {
                AnalyzeTracker.trackEventWithLabel("r_download_fail", "unknown", "unknown");
            } else {
                // Same two-event pattern as the upload case, but the entry key is sent as it is,
                // with no truncate call.
                AnalyzeTracker.trackEventWithLabel("r_download_fail",
                        "e" + entry.size, entry.key);
            }
        }
    }

    /**
     * The caller's login type string is the parameter and success, failed or cancel the label, all
     * under act_log_in.
     */
    public static class LoginEvents {
        public static void logLoginSuccess(@NonNull String type) {
            logEventWithParam("act_log_in", "success", type);
        }

        public static void logLoginFailed(@NonNull String type) {
            logEventWithParam("act_log_in", "failed", type);
        }

        public static void logLoginCancel(@NonNull String type) {
            logEventWithParam("act_log_in", "cancel", type);
        }

        public static void logLoginException(@NonNull TLoginException exp) {
            // Sent under a separate event r_login_fail: the label is "e" plus the exception code,
            // so code 7 gives "e7", and the message passes through StringUtils.truncate with a
            // limit of 50.
            logEventWithParam("r_login_fail",
                    "e" + exp.code, StringUtils.truncate(exp.msg, 50));
        }
    }

    /**
     * Fixed show and click labels for dlg_logout with no parameter.
     */
    public static class LogoutDialogEvents {
        public static void logShow() {
            logEvent("dlg_logout", "show");
        }

        public static void logLogoutClick() {
            logEvent("dlg_logout", "clk_log_out");
        }

        public static void logCancelClick() {
            logEvent("dlg_logout", "clk_cancel");
        }
    }

    /**
     * The two login-button clicks get their own labels under scr_log_in instead of sharing one
     * label with a parameter.
     */
    public static class LoginScreenEvents {
        public static void logShow() {
            logEvent("scr_log_in", "show");
        }

        public static void logFacebookLoginClick() {
            logEvent("scr_log_in", "clk_facebook_login");
        }

        public static void logGoogleLoginClick() {
            logEvent("scr_log_in", "clk_google_login");
        }
    }

    /**
     * The from string, naming where the dialog was opened, is the parameter on every call, so
     * shows, claims and closes can be split by source.
     */
    public static class AchievementDialogEvents {
        public static void logShowFrom(@NonNull String from) {
            logEventWithParam("dlg_ach", "show_from", from);
        }

        public static void logClaimClick(@NonNull String from) {
            logEventWithParam("dlg_ach", "clk_claim", from);
        }

        public static void logCloseClick(@NonNull String from) {
            logEventWithParam("dlg_ach", "clk_close", from);
        }
    }

    /**
     * Uses two event names: act_ach for a finished achievement and scr_ach for screen shows and
     * card clicks, each with the caller's string as parameter.
     */
    public static class AchievementEvents {
        public static void logFinish(@NonNull String from) {
            logEventWithParam("act_ach", "finish", from);
        }

        public static void logShowFrom(@NonNull String from) {
            logEventWithParam("scr_ach", "show_from", from);
        }

        public static void logLockCardClick(@NonNull String from) {
            logEventWithParam("scr_ach", "clk_card_lock_ach", from);
        }

        public static void logGotCardClick(@NonNull String from) {
            logEventWithParam("scr_ach", "clk_card_got_ach", from);
        }

        @Deprecated
        public static void logShowBonusCard(@NonNull String achImgId) {
            logEventWithParam("scr_ach", "show_bonus_card", achImgId);
        }


        public static void logGetBonusClick(@NonNull String from) {
            logEventWithParam("scr_ach", "clk_get_bonus", from);
        }
    }

    public static class FacebookOpenEvents {
        public static void logFacebookOpenLink(boolean link) {
            // true logs label "link" and false "app" under act_facebook_open.
            logEvent("act_facebook_open", link ? "link" : "app");
        }

        public static void logInstallFb(boolean installed) {
            // The boolean becomes 1 or 0 and goes through logEventWithValue, so with CHANNEL_FB at
            // "gp" it arrives as parameter "1" or "0" under act_open_facebook, a different event
            // name from logFacebookOpenLink.
            logEventWithValue("act_open_facebook", "installFb", installed ? 1 : 0);
        }
    }

    public static class DeeplinkEvents {
        public static void logShowBonus(@NonNull String from) {
            logEventWithParam("scr_deeplink", "show_bonus", from);
        }

        public static void logShowPic(@NonNull String from) {
            logEventWithParam("scr_deeplink", "show_pic", from);
        }
    }

    public static class AbTestEvents {
        public static void logAbTest(@NonNull String testPath, @NonNull String group) {
            // testPath becomes the label and group the parameter, so every test shares the one
            // ab_test event and is told apart by label.
            logEventWithParam("ab_test", testPath, group);
        }
    }

    public static class ActiveDaysEvents {

        public static void tagDayActive(Activity activity, int day) {
            // Returns before building the tag when tracking is off, so none of the three sinks is
            // called; day 3 gives the tag "day3_active".
            if (!isEnabled()) return;
            String tagName = "day" + day + "_active";
            Analytics.logEvent("user_tags", tagName);
            AnalyzeTracker.trackFacebookEvent("user_tags", tagName);
            AnalyzeTracker.trackAppsflyEvent("user_tags", tagName);
        }

        public static void tagActiveDays(Activity activity, int numberOfDay) {
            if (!isEnabled()) return;
            // numberOfDay 7 gives "active_7_days", sent to the same three sinks only when
            // isEnabled is true.
            String tagName = "active_" + numberOfDay + "_days";
            Analytics.logEvent("user_tags", tagName);
            AnalyzeTracker.trackFacebookEvent("user_tags", tagName);
            AnalyzeTracker.trackAppsflyEvent("user_tags", tagName);
        }

        public static void tagFinishPics(Activity activity, int numberOfPic) {
            if (!isEnabled()) return;
            // numberOfPic 5 gives "finish_5_pics"; like the two methods above it goes to logEvent,
            // trackFacebookEvent and trackAppsflyEvent under user_tags.
            String tagName = "finish_" + numberOfPic + "_pics";
            Analytics.logEvent("user_tags", tagName);
            AnalyzeTracker.trackFacebookEvent("user_tags", tagName);
            AnalyzeTracker.trackAppsflyEvent("user_tags", tagName);
        }
    }


    /**
     * Fixed show and click labels for dlg_first_reward with no parameter.
     */
    public static class FirstRewardDialogEvents {
        public static void logShow() {
            logEvent("dlg_first_reward", "show");
        }

        public static void logWatchClick() {
            logEvent("dlg_first_reward", "clk_watch");
        }

        public static void logCloseClick() {
            logEvent("dlg_first_reward", "clk_close");
        }
    }


    /**
     * Four dialogs share one pattern: the dialog's event name, an action label such as show, close
     * or confirm, and the caller's from string as parameter.
     */
    public static class DialogEvents {

        public static class DeleteDialogEvents {
            public static void logShow(@NonNull String from) {
                logEventWithParam("dlg_delete", "show", from);
            }

            public static void logClose(@NonNull String from) {
                logEventWithParam("dlg_delete", "close", from);
            }

            public static void logConfirm(@NonNull String from) {
                logEventWithParam("dlg_delete", "confirm", from);
            }
        }

        public static class RestartDialogEvents {
            public static void logShow(@NonNull String from) {
                logEventWithParam("dlg_restart", "show", from);
            }

            public static void logClose(@NonNull String from) {
                logEventWithParam("dlg_restart", "close", from);
            }

            public static void logConfirm(@NonNull String from) {
                logEventWithParam("dlg_restart", "confirm", from);
            }
        }

        /**
         * Covers six actions of dlg_finish_pic, each tagged with the caller's from string.
         */
        public static class FinishPicDialogEvents {
            public static void logShow(@NonNull String from) {
                logEventWithParam("dlg_finish_pic", "show", from);
            }

            public static void logClose(@NonNull String from) {
                logEventWithParam("dlg_finish_pic", "close", from);
            }


            public static void logShare(@NonNull String from) {
                logEventWithParam("dlg_finish_pic", "share", from);
            }

            public static void logRestart(@NonNull String from) {
                logEventWithParam("dlg_finish_pic", "restart", from);
            }

            public static void logDelete(@NonNull String from) {
                logEventWithParam("dlg_finish_pic", "delete", from);
            }

            public static void logDownload(@NonNull String from) {
                logEventWithParam("dlg_finish_pic", "download", from);
            }
        }

        /**
         * Same layout as FinishPicDialogEvents under dlg_colored_pic, with continue in place of
         * share and download.
         */
        public static class ColoredPicDialogEvents {
            public static void logShow(@NonNull String from) {
                logEventWithParam("dlg_colored_pic", "show", from);
            }

            public static void logClose(@NonNull String from) {
                logEventWithParam("dlg_colored_pic", "close", from);
            }

            public static void logContinue(@NonNull String from) {
                logEventWithParam("dlg_colored_pic", "continue", from);
            }

            public static void logRestart(@NonNull String from) {
                logEventWithParam("dlg_colored_pic", "restart", from);
            }

            public static void logDelete(@NonNull String from) {
                logEventWithParam("dlg_colored_pic", "delete", from);
            }
        }
    }


    public static class PicLibLoadEvents {
        public static void logCount(int count) {
            // The count is sent as text, e.g. 25 becomes parameter "25" under label count.
            logEventWithParam("pic_lib_load", "count", String.valueOf(count));
        }

        public static void logFailedCount(int count) {
            logEventWithParam("pic_lib_load", "failed_count", String.valueOf(count));
        }

        public static void logPicLoad(@NonNull String imgId, @NonNull String fault) {
            // Here the image id goes into the label with prefix "p_" and the fault text is the
            // parameter, so imgId "9" and fault "timeout" send ("pic_lib_load", "p_9", "timeout").
            logEventWithParam("pic_lib_load", "p_" + imgId, fault);
        }

    }

    public static class PicWrongClickEvents {
        public static void logWrongClick(@NonNull String imgId, int count) {
            // The image id is the label and the wrong-click count the parameter, e.g.
            // ("pic_clk_wrong", "p_9", "4").
            logEventWithParam("pic_clk_wrong", "p_" + imgId, String.valueOf(count));
        }
    }

    public static class PicCostHintEvents {
        public static void logCostHint(@NonNull String imgId, int count) {
            // Same layout as PicWrongClickEvents, with the number of hints used as the parameter.
            logEventWithParam("pic_cost_hint", "p_" + imgId, String.valueOf(count));
        }
    }

    /**
     * Two layouts coexist: the deprecated *Rate methods send picture_finish_rate with "p_" plus
     * the id as label and the action as parameter, while the current ones send pic_finish with the
     * action as label and "p_" plus the id as parameter.
     */
    public static class PicFinishEvents {

        @Deprecated
        public static void logStartColoringRate(@NonNull String imgId) {
            logEventWithParam("picture_finish_rate", "p_" + imgId, "start_coloring");
        }

        public static void logStartColoring(@NonNull String imgId) {
            logEventWithParam("pic_finish", "start_coloring", "p_" + imgId);
        }

        public static void logEndColoring(@NonNull String imgId) {
            logEventWithParam("pic_finish", "end_coloring", "p_" + imgId);
        }

        @Deprecated
        public static void logFinishRate(@NonNull String imgId) {
            logEventWithParam("picture_finish_rate", "p_" + imgId, "finish");
        }

        public static void logFinish(@NonNull String imgId) {
            logEventWithParam("pic_finish", "finish", "p_" + imgId);
        }


        @Deprecated
        public static void logShareRate(@NonNull String imgId) {
            logEventWithParam("picture_finish_rate", "p_" + imgId, "share");
        }

        public static void logShare(@NonNull String imgId) {
            logEventWithParam("pic_finish", "share", "p_" + imgId);
        }


        @Deprecated
        public static void logDownloadRate(@NonNull String imgId) {
            logEventWithParam("picture_finish_rate", "p_" + imgId, "download");
        }

        public static void logDownload(@NonNull String imgId) {
            logEventWithParam("pic_finish", "download", "p_" + imgId);
        }
    }

    /**
     * Same split as PicFinishEvents, with picture_show_rate for the deprecated methods and
     * pic_show for the current ones; show_coloring_page exists only in the deprecated form.
     */
    public static class PicShowEvents {
        @Deprecated
        public static void logShowRate(@NonNull String imgId) {
            logEventWithParam("picture_show_rate", "p_" + imgId, "show");
        }

        public static void logShow(@NonNull String imgId) {
            logEventWithParam("pic_show", "show", "p_" + imgId);
        }

        @Deprecated
        public static void logClickRate(@NonNull String imgId) {
            logEventWithParam("picture_show_rate", "p_" + imgId, "click");
        }

        public static void logClick(@NonNull String imgId) {
            logEventWithParam("pic_show", "click", "p_" + imgId);
        }


        @Deprecated
        public static void logShowColoringRate(@NonNull String imgId) {
            logEventWithParam("picture_show_rate", "p_" + imgId, "show_coloring_page");
        }
    }

    public static class PicScanTimeEvents {
        public static void logClickPictureTime(long duration) {
            // Goes through logEventWithValue, so while CHANNEL_FB is "gp" the duration arrives as
            // the text parameter of label click_picture.
            logEventWithValue("act_scan_picture_time", "click_picture", duration);
        }
    }

    public static class PicCostTimeEvents {
        public static void logCostTime(@NonNull String imgId, long duration) {
            // The label is "p_" plus the image id and the duration the value, e.g. imgId "5" and
            // duration 1500 give ("pic_cost_time", "p_5", "1500") under the "gp" channel.
            logEventWithValue("pic_cost_time", "p_" + imgId, duration);
        }
    }

    /**
     * Fixed show and click labels for dlg_facebook with no parameter.
     */
    public static class FacebookDialogEvents {
        public static void logShow() {
            logEvent("dlg_facebook", "show");
        }

        public static void logCloseClick() {
            logEvent("dlg_facebook", "clk_close");
        }

        public static void logJoinClick() {
            logEvent("dlg_facebook", "clk_join");
        }
    }


    /**
     * Each action of dlg_specific_pic carries the caller's from string as parameter.
     */
    public static class SpecificPicDialogEvents {
        public static void logShowFrom(@NonNull String from) {
            logEventWithParam("dlg_specific_pic", "show_from", from);
        }

        public static void logClose(@NonNull String from) {
            logEventWithParam("dlg_specific_pic", "close", from);
        }

        public static void logGoClick(@NonNull String from) {
            logEventWithParam("dlg_specific_pic", "clk_go", from);
        }

        public static void logOkClick(@NonNull String from) {
            logEventWithParam("dlg_specific_pic", "clk_ok", from);
        }
    }


    /**
     * Five actions of dlg_bonus_pic, each with the caller's from string, including a retry click.
     */
    public static class BonusPicDialogEvents {
        public static void logShowFrom(@NonNull String from) {
            logEventWithParam("dlg_bonus_pic", "show_from", from);
        }

        public static void logClose(@NonNull String from) {
            logEventWithParam("dlg_bonus_pic", "close", from);
        }

        public static void logClaimClick(@NonNull String from) {
            logEventWithParam("dlg_bonus_pic", "clk_claim", from);
        }

        public static void logOkClick(@NonNull String from) {
            logEventWithParam("dlg_bonus_pic", "clk_ok", from);
        }

        public static void logRetryClick(@NonNull String from) {
            logEventWithParam("dlg_bonus_pic", "clk_retry", from);
        }
    }


    public static class BonusScreenEvents {
        public static void logShow(boolean bonusPic) {
            // true sends "with_pic" and false "no_pic"; logClick below uses the same mapping.
            logEventWithParam("scr_bonus", "show", bonusPic ? "with_pic" : "no_pic");
        }

        public static void logClick(boolean bonusPic) {
            logEventWithParam("scr_bonus", "click", bonusPic ? "with_pic" : "no_pic");
        }
    }


    /**
     * Fixed labels for scr_feedback with no parameter.
     */
    public static class FeedbackScreenEvents {
        public static void logShow() {
            logEvent("scr_feedback", "show");
        }

        public static void logBackClick() {
            logEvent("scr_feedback", "clk_back");
        }

        public static void logSubmitClick() {
            logEvent("scr_feedback", "clk_submit");
        }
    }

    public static class SettingScreenEvents {
        public static void logShow() {
            logEvent("scr_setting", "show");
        }

        public static void logVibrationClick(@NonNull String enabled) {
            // The enabled string is forwarded as given, so callers choose its wording;
            // logSoundsClick below works the same way.
            logEventWithParam("scr_setting", "clk_vibration", enabled);
        }

        public static void logSoundsClick(@NonNull String enabled) {
            logEventWithParam("scr_setting", "clk_sounds", enabled);
        }

        public static void logRateUsClick() {
            logEvent("scr_setting", "clk_rate_us");
        }

        public static void logFeedbackClick() {
            logEvent("scr_setting", "clk_feedback");
        }

        public static void logPolicyClick() {
            logEvent("scr_setting", "clk_policy");
        }

        public static void logTermsClick() {
            logEvent("scr_setting", "clk_termsofuse");
        }

        public static void logLogOutClick() {
            logEvent("scr_setting", "clk_log_out");
        }
    }

    /**
     * logNewsClick passes the caller's news type as the parameter of clk_news.
     */
    public static class NewsScreenEvents {
        public static void logShow() {
            logEvent("scr_news", "show");
        }


        public static void logNewsClick(@NonNull String type) {
            logEventWithParam("scr_news", "clk_news", type);
        }
    }

    public static class MyWorkScreenEvents {
        public static void logShow() {
            logEvent("scr_mywork", "show");
        }

        public static void logPicClick(@NonNull String imgId) {
            // The image id gets the "p_" prefix, the same form used by PicShowEvents and
            // PicFinishEvents.
            logEventWithParam("scr_mywork", "clk_pic", "p_" + imgId);
        }

        public static void logAchClick() {
            logEvent("scr_mywork", "clk_ach");
        }

        public static void logLogInClick() {
            logEvent("scr_mywork", "clk_log_in");
        }

        public static void logSettingClick() {
            logEvent("scr_mywork", "clk_setting");
        }
    }

    public static class DailyScreenEvents {
        public static void logShow() {
            logEvent("scr_daily", "show");
        }


        public static void logPicClick() {
            logEvent("scr_daily", "clk_pic");
        }

        public static void logGiftClick(boolean locked) {
            // locked true gives label clk_lock_gift and false clk_open_gift, with no parameter.
            logEvent("scr_daily", locked ? "clk_lock_gift" : "clk_open_gift");
        }

        public static void logPicSurpriseClick() {
            logEvent("scr_daily", "clk_pic_surprise");
        }

        public static void logPicStartClick() {
            logEvent("scr_daily", "clk_pic_start");
        }

        public static void logTitleGiftClick() {
            logEvent("scr_daily", "clk_title_gift");
        }
    }


    /**
     * Show and click of a notification, both under act_notify.
     */
    public static class NotifyEvents {
        public static void logShow() {
            logEvent("act_notify", "show");
        }

        public static void logClick() {
            logEvent("act_notify", "click");
        }
    }

    /**
     * Fixed labels for dlg_newversion with no parameter.
     */
    public static class NewVersionDialogEvents {
        public static void logShow() {
            logEvent("dlg_newversion", "show");
        }

        public static void logUpdateClick() {
            logEvent("dlg_newversion", "clk_update");
        }

        public static void logCloseClick() {
            logEvent("dlg_newversion", "clk_close");
        }
    }

    /**
     * Each rate-dialog action carries the caller's from string as parameter.
     */
    public static class RateDialogEvents {
        public static void logShow(@NonNull String from) {
            logEventWithParam("dlg_rate", "show", from);
        }

        public static void logClose(@NonNull String from) {
            logEventWithParam("dlg_rate", "close", from);
        }

        public static void logWriteReviewClick(@NonNull String from) {
            logEventWithParam("dlg_rate", "clk_writereview", from);
        }

        public static void logNotNowClick(@NonNull String from) {
            logEventWithParam("dlg_rate", "clk_notnow", from);
        }
    }


    public static class PurchaseEvents {
        public static void logWeeklyPurchase(boolean success, boolean cancel) {
            // All four purchase kinds share event act_pur1 and differ only in the parameter
            // weekly, monthly, level1 or level2; the label comes from purchaseResult.
            logEventWithParam("act_pur1", purchaseResult(success, cancel), "weekly");
        }

        public static void logMonthlyPurchase(boolean success, boolean cancel) {
            logEventWithParam("act_pur1", purchaseResult(success, cancel), "monthly");
        }

        public static void logLevel1Purchase(boolean contain, boolean success, boolean cancel) {
            logEventWithParam("act_pur1", purchaseResult(success, cancel), "level1");
        }

        public static void logLevel2Purchase(boolean contain, boolean success, boolean cancel) {
            logEventWithParam("act_pur1", purchaseResult(success, cancel), "level2");
        }

        private static String purchaseResult(boolean success, boolean cancel) {
            // success wins over cancel: (true, true) gives "success", (false, true) "cancel" and
            // (false, false) "failed".
            if (success) {
                return "success";
            } else if (cancel) {
                return "cancel";
            } else {
                return "failed";
            }
        }
    }

    /**
     * Fixed labels for scr_pur1; only logWatchVideoClick adds a parameter.
     */
    public static class PurchaseScreenEvents {
        public static void logShow() {
            logEvent("scr_pur1", "show");
        }

        public static void logClose() {
            logEvent("scr_pur1", "close");
        }

        public static void logWeeklyPlanClick() {
            logEvent("scr_pur1", "clk_weekly_plan");
        }

        public static void logMonthlyPlanClick() {
            logEvent("scr_pur1", "clk_monthly_plan");
        }

        public static void logLevel1HintClick() {
            logEvent("scr_pur1", "clk_hint_package_level1");
        }

        public static void logLevel2HintClick() {
            logEvent("scr_pur1", "clk_hint_package_level2");
        }

        public static void logWatchVideoClick(@NonNull String imgId) {
            // The image id is sent without the "p_" prefix that most other picture events add.
            logEventWithParam("scr_pur1", "clk_hint_watchvideo", imgId);
        }
    }

    public static class FinishColoringScreenEvents {
        public static void logShowFrom(@NonNull String from) {
            logEventWithParam("scr_finish_coloring", "show_from", from);
        }

        public static void logContinueClick() {
            logEvent("scr_finish_coloring", "clk_continue");
        }

        public static void logDownloadClick() {
            logEvent("scr_finish_coloring", "clk_download");
        }

        public static void logShareClick() {
            logEvent("scr_finish_coloring", "clk_share");
        }

        public static void logAnimateClick() {
            logEvent("scr_finish_coloring", "clk_animate");
        }

        public static void logTiktokShareClick() {
            // Logs only when CHANNEL_FB equals "cn"; with "gp" it sends nothing.
            if (CHANNEL_FB.equals("cn")) {
                logEvent("scr_finish_coloring", "tiktok_share");
            }
        }

        public static void logWallpaperClick() {
            // Logs only when CHANNEL_FB equals "gp", which it holds, so clk_wallpaper is sent.
            if (CHANNEL_FB.equals("gp")) {
                logEvent("scr_finish_coloring", "clk_wallpaper");
            }
        }
    }

    public static class RewardedAdEvents {
        public static void logPrepareAd() {
            // The parameter is always the fixed text coloring_page.
            logEventWithParam("ad_rewarded", "try_to_prepare_ad", "coloring_page");
        }

        public static void logClickFrom(@NonNull String from) {
            logEventWithParam("ad_rewarded", "clk_from", from);
        }

        public static void logWithBundle(Bundle bundle) {
            logEventWithBundle("ad_rewarded", bundle);
        }

        public static void logGetReward(@NonNull String imgId) {
            logEventWithParam("ad_rewarded", "get_reward", imgId);
        }

        public static void logCloseAd(@NonNull String imgId) {
            logEventWithParam("ad_rewarded", "close_ad", imgId);
        }
    }

    public static class RewardedStateEvents {
        public static void logRewardedState(int from, boolean success) {
            // The result picks label success or fail, and the numeric source becomes the parameter
            // through rewardSourceName, e.g. from 2 with success true sends ("act_rewarded_state",
            // "success", "pic").
            if (success) {
                logEventWithParam("act_rewarded_state", "success", rewardSourceName(from));
            } else {
                logEventWithParam("act_rewarded_state", "fail", rewardSourceName(from));
            }
        }

        private static String rewardSourceName(int from) {
            // Maps 1, 2 and 3 to hint, pic and pur1; any other value, including 0 or a negative,
            // gives "unknown" instead of throwing.
            if (from == 1) return "hint";
            if (from == 2) return "pic";
            if (from == 3) return "pur1";
            return "unknown";
        }
    }


    public static class ColoringScreenEvents {
        public static void logWithBundle(Bundle bundle) {
            logEventWithBundle("scr_coloring", bundle);
        }

        public static void logBackClick(boolean withAd) {
            // withAd picks "with_ad" or "without_ad" as the parameter of clk_back.
            logEventWithParam("scr_coloring", "clk_back", withAd ? "with_ad" : "without_ad");
        }

        public static void logHintClick(String param) {
            // The caller's string is forwarded as it is as the parameter of clk_hint.
            logEventWithParam("scr_coloring", "clk_hint", param);
        }

        public static void logShopClick() {
            logEvent("scr_coloring", "clk_shop");
        }

        public static void logFinish() {
            logEvent("scr_coloring", "finish");
        }
    }


    public static class LibraryScreenEvents {
        public static void logShow() {
            logEvent("scr_lib", "show");
        }


        public static void logMotivJigShow() {
            // The four motiv_jig labels separate plain and win variants of show and click on
            // scr_lib.
            logEvent("scr_lib", "motiv_jig_show");
        }

        public static void logMotivJigClick() {
            logEvent("scr_lib", "motiv_jig_clk");
        }

        public static void logMotivJigShowWin() {
            logEvent("scr_lib", "motiv_jig_show_win");
        }

        public static void logMotivJigClickWin() {
            logEvent("scr_lib", "motiv_jig_clk_win");
        }


        public static void logTiktokBannerShow() {
            logEvent("scr_lib", "show_tiktok_banner");
        }

        public static void logBannerClick(int position) {
            // The banner position is sent as text, e.g. 2 becomes "2".
            logEventWithParam("scr_lib", "clk_banner", String.valueOf(position));
        }

        public static void logClickName(String name) {
            // The label is built from the caller's name, so "search" gives "clk_search"; a null
            // name gives "clk_null" through Java string concatenation.
            logEvent("scr_lib", "clk_" + name);
        }
    }

    /**
     * Fixed labels for the home screen's show and tab clicks, with no parameter.
     */
    public static class HomeScreenEvents {
        public static void logShow() {
            logEvent("scr_home", "show");
        }


        public static void logLibClick() {
            logEvent("scr_home", "clk_lib");
        }

        public static void logDailyClick() {
            logEvent("scr_home", "clk_daily");
        }

        public static void logMyWorkClick() {
            logEvent("scr_home", "clk_mywork");
        }

        public static void logNewsClick() {
            logEvent("scr_home", "clk_news");
        }
    }


    /**
     * Fixed show and claim labels for dlg_daily_hints_gift.
     */
    public static class DailyGiftDialogEvents {
        public static void logShow() {
            logEvent("dlg_daily_hints_gift", "show");
        }

        public static void logClaimClick() {
            logEvent("dlg_daily_hints_gift", "clk_claim");
        }
    }


    public static class NewUserGuideEvents {
        public static void logShowPic(int index) {
            // The zero-based index becomes one-based, so index 0 gives "show_pic1"; the
            // parentheses make the addition happen before concatenation, otherwise index 0 would
            // give "show_pic01".
            logEvent("act_guide_newuser", "show_pic" + (index + 1));
        }

        public static void logFinishPic(int index) {
            // Same one-based mapping as logShowPic, so index 2 gives "finish_pic3".
            logEvent("act_guide_newuser", "finish_pic" + (index + 1));
        }

        public static void logFinishColoringNumber1() {
            logEvent("act_guide_newuser", "finish_coloring_number1");
        }
    }


    /**
     * Apart from the deprecated logUserTagNull, the public methods send only through
     * runWhenInitialized, so they can be called before init; each captures its argument in a
     * lambda and a private send method does the tracking once init has run.
     */
    public static class UserStatusEvents {

        @Deprecated
        public static void logUserTagNull() {
            logEvent("u_status", "user_tag_is_NULL");
        }

        public static void logLoadConfig(String value) {
            if (CHANNEL_FB.equals("gp")) {
                // Queued only when CHANNEL_FB equals "gp", which it holds.
                runWhenInitialized(() -> UserStatusEvents.sendLoadConfig(value));
            }
        }

        private static void sendLoadConfig(String value) {
            Bundle bundle = new Bundle();
            // The value goes under key load_config and the bundle is sent through
            // trackFacebookBundleEvent, a different AnalyzeTracker call from the one
            // logStatusBundle reaches.
            bundle.putString("load_config", value);
            AnalyzeTracker.trackFacebookBundleEvent("u_status", bundle);
        }

        public static void logStatusValue(String value) {
            // Queued only when CHANNEL_FB equals "cn", so with "gp" nothing is queued or sent.
            if (CHANNEL_FB.equals("cn")) {
                runWhenInitialized(() -> UserStatusEvents.sendStatusValue(value));
            }
        }

        private static void sendStatusValue(String value) {
            // The value itself becomes the label of u_status, with no parameter.
            AnalyzeTracker.trackEvent("u_status", value);
        }

        public static void logStatusBundle(Bundle bundle) {
            // The lambda holds a reference to the caller's bundle, so changes the caller makes to
            // it before init runs the task are what gets sent.
            runWhenInitialized(() -> UserStatusEvents.sendStatusBundle(bundle));
        }

        private static void sendStatusBundle(Bundle bundle) {
            Analytics.logEventWithBundle("u_status", bundle);
        }

        public static void logFirstTouchDeeplink(String value) {
            runWhenInitialized(() -> UserStatusEvents.sendFirstTouchDeeplink(value));
        }

        private static void sendFirstTouchDeeplink(String value) {
            Bundle bundle = new Bundle();
            // Same bundle route as sendLoadConfig, under key first_touch_deeplink.
            bundle.putString("first_touch_deeplink", value);
            AnalyzeTracker.trackFacebookBundleEvent("u_status", bundle);
        }


        public static void logLogInState(boolean logInState) {
            runWhenInitialized(() -> UserStatusEvents.sendLogInState(logInState));
        }

        private static void sendLogInState(boolean logInState) {
            // true sends parameter "log_in" and false "log_out" under label log_in_state.
            AnalyzeTracker.trackEventWithLabel("u_status", "log_in_state",
                    logInState ? "log_in" : "log_out");
        }
    }


    public static class AchievementCardEvents {

        public static void logLoadResultCancel() {
            // Fixed label under act_load_pic; logWithBundle sends caller-built bundles under the
            // same event name.
            logEvent("act_load_pic", "load_result_cancel");
        }

        public static void logWithBundle(Bundle bundle) {
            logEventWithBundle("act_load_pic", bundle);
        }
    }

    public static class PolicyDialogEvents {

        public static void logShow() {
            // Sent under the screen event name scr_policyconfirm with no parameter.
            logEvent("scr_policyconfirm", "show");
        }

        public static void logAcceptClick() {
            logEvent("scr_policyconfirm", "clk_accept");
        }
    }

}
