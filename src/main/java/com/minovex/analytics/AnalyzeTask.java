/*
 * Gathers launch statistics on one low-priority daemon thread and hands them to
 * LaunchAnalytics.setParams. The counts come from finished works, purchase state, A/B groups,
 * locale, saved media source and country. It also sends reward events and advances the
 * active-marketing counter. readNotificationIntent stores how the activity was opened in a field
 * that the worker thread reads. It is meant to run before start, because a notification read
 * afterwards may not be seen.
 */
package com.minovex.analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.LocaleList;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.minovex.App;
import com.minovex.AppConfig;
import com.minovex.abtest.ABTestConfigManager;
import com.minovex.abtest.ABTestManager;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.business.main.MainActivity;
import com.minovex.business.pay.PaymentManager;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.library.base.PrefsUtils;
import com.debug.log.Logger;

import java.util.List;
import java.util.Locale;

public class AnalyzeTask {

    /**
     * Set once by start and never cleared, so each instance runs the collection at most once.
     */
    private Thread thread;
    private NotificationInfo notification;

    public void readNotificationIntent(MainActivity activity) {
        Intent intent = activity.getIntent();
        if (intent == null)
            return;

        // A missing extra gives -1, meaning the launch did not come from a notification intent.
        // Any other value counts, and 0 means false.
        int flag = intent.getIntExtra("fromNotification", -1);
        if (flag == -1)
            return;

        notification = new NotificationInfo();
        notification.fromNotification = flag != 0;
        notification.deeplinkData = intent.getParcelableExtra("deeplinkData");
    }

    public void start(Activity activity) {
        // A second start is ignored even after stop, because the thread field stays set.
        if (thread != null)
            return;
        thread = new Thread(() -> this.collectAndReport(activity), "Analyze Task");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setDaemon(true);
        thread.start();
    }

    private void collectAndReport(Activity activity) {
        int retentionDays = AppUsageTracker.getDaysSinceFirstLaunch();

        // Only works that still have an info file in the cache are counted as finished. For
        // example, 5 listed works with 3 info files give finishCount 3.
        List<Pair<String, Long>> list = CacheStore.listExecutedWorks(-1);

        int finishedWorks = 0;
        if (list != null) {
            for (Pair<String, Long> finishedWork : list) {
                if (CacheStore.hasInfoFile(finishedWork.first)) {
                    ++finishedWorks;
                }
            }
        }

        LaunchAnalytics.LaunchParams lp = new LaunchAnalytics.LaunchParams();
        String bid = "gp".equals("gp") ? "Google Play" : AppConfig.storeName;
        lp.bid = bid;
        Analytics.UserStatusEvents.logStatusValue(bid);
        lp.retentionDay = retentionDays;

        lp.finishCount = finishedWorks;

        // When payments are unsupported, premiumUser stays null and LaunchState.toBundle leaves
        // premium_user out.
        if (PaymentManager.isSupported()) {
            PaymentManager payManager = App.getInstance().getPayManager();

            boolean isMonthly = payManager.hasMonthlyPremium();
            boolean isWeekly = payManager.hasWeeklyPremium();
            if (isMonthly && isWeekly) {
                lp.premiumUser = "weekly-monthly";
            } else if (isMonthly) {
                lp.premiumUser = "monthly";
            } else if (isWeekly) {
                lp.premiumUser = "weekly";
            } else {
                lp.premiumUser = "normal";
            }
        }

        String imageGroupNum = ABTestManager.getInstance().getImageGroupNum();
        String imageGroupNumBaseOnType = ABTestConfigManager.getInstance().loadScheme(App.getInstance()).imageGroupNum;
        lp.userTag = imageGroupNum;
        lp.imageGroupNum = imageGroupNumBaseOnType;

        Locale locale;
        // On API 24 and later the first entry of the user's locale list is used. Older versions
        // only have the single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String lg = locale.getLanguage();
        String country = locale.getCountry();
        Logger.debug("LOCALE", lg, country);
        // Chinese with country CN stays "zh". Any other country, including an empty one, becomes
        // "zh_tw", so zh-HK reports "zh_tw".
        if (lg != null && lg.equals("zh")) {
            if (country != null && country.equalsIgnoreCase("CN")) {
                lg = "zh";
            } else {
                lg = "zh_tw";
            }
        }
        AttributionTracker.setAbTest(imageGroupNum, lg);

        lp.mediaSource = PrefsUtils.get("pref_media_source", "");

        String code = null;
        try {
            // getISO3Country throws MissingResourceException when a country has no three-letter
            // code. The catch falls back to the two-letter code, then to "unknown". For example,
            // US gives "USA".
            code = Locale.getDefault().getISO3Country();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        lp.userCountry = TextUtils.isEmpty(code)? "unknown" : code;

        RewardTracker.sendActiveDayRewards(activity);
        RewardTracker.sendDayNRewards(activity);
        RewardTracker.sendFinishPicsRewards(finishedWorks, activity);

        // Without notification info, FirstOpenTracker does not run, so no first-touch extra is
        // added and the same-day timestamp is not updated.
        if (notification != null) {
            FirstOpenTracker.recordFirstOpen(notification.fromNotification, notification.deeplinkData, lp);
        }

        MarketingAnalytics.ActiveMarketing.onLaunch();

        // Called last, after every field is filled. From here LaunchAnalytics copies the values
        // and may log the event at once if the other parts have arrived.
        LaunchAnalytics.setParams(lp);

    }

    /**
     * Only sends an interrupt. The shown collection code does not check for it, and start will not
     * run again on this instance.
     */
    public void stop() {
        if (thread != null) {
            thread.interrupt();
        }
    }


    private static class NotificationInfo {
        boolean fromNotification;
        DeeplinkData deeplinkData;
    }
}
