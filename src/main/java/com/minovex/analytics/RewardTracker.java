/*
 * Logs one-time engagement milestones for days since install, consecutive active days and finished
 * pictures, keeping each one's progress in prefs so every milestone is sent at most once.
 */
package com.minovex.analytics;

import android.app.Activity;

import com.minovex.library.base.DateUtils;
import com.minovex.library.base.PrefsUtils;
import com.minovex.data.usage.AppUsageTracker;

import java.util.Calendar;

public class RewardTracker {

    /**
     * Must stay ascending; the last entry is the cut-off after which sendDayNRewards stops
     * checking.
     */
    private static final int[] dayMilestones = {7,15,28};

    public static void sendDayNRewards(Activity activity) {
        int sendState = PrefsUtils.getInt("day_n_active_send_state", 0);
        if(sendState >= dayMilestones[dayMilestones.length - 1]) {
            return;
        }
        int daysInstalled = AppUsageTracker.getDaysSinceFirstLaunch();
        // Only an exact day match counts: with state 7 and 15 days installed, 15 is tagged and
        // stored; with 16 days installed no milestone matches.
        for (int i = 0; i < dayMilestones.length; i++) {
            int dayStone = dayMilestones[i];
            if(sendState < dayStone) {
                // satisfied
                if(daysInstalled == dayStone) {
                    Analytics.ActiveDaysEvents.tagDayActive(activity,daysInstalled);
                    PrefsUtils.putInt("day_n_active_send_state", daysInstalled);
                    break;
                }
            }
        }
    }

    /**
     * Counts calendar days opened in a row, using recent_open_timestamp and
     * active_day_continuous_count, and tags 7 active days once; after that a state above 0 skips
     * all work.
     */
    public static void sendActiveDayRewards(Activity activity) {
        int sendState = PrefsUtils.getInt("active_day_send_state", -1);
        if(sendState > 0) {
            return;
        }
        Calendar now = Calendar.getInstance();
        long nowMills = System.currentTimeMillis();
        long lastMills = PrefsUtils.getLong("recent_open_timestamp", 0L);
        // The very first call only stores the timestamp and starts the count at 1.
        if(lastMills == 0) {
            PrefsUtils.putLong("recent_open_timestamp", nowMills);
            PrefsUtils.putInt("active_day_continuous_count", 1);
            return;
        }
        now.setTimeInMillis(nowMills);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.MILLISECOND, 0);
        now.set(Calendar.HOUR_OF_DAY, 0);

        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastMills);
        last.set(Calendar.SECOND, 0);
        last.set(Calendar.MINUTE, 0);
        last.set(Calendar.MILLISECOND, 0);
        last.set(Calendar.HOUR_OF_DAY, 0 );

        // Both calendars are cut to midnight, so diff counts calendar days, not 24-hour spans.
        int diff = DateUtils.daysBetween(last, now);
        if(diff == 0) {
            PrefsUtils.putLong("recent_open_timestamp", nowMills);
        } else if(diff < 0) {
            PrefsUtils.putLong("recent_open_timestamp", nowMills);
            PrefsUtils.putInt("active_day_continuous_count", 1);
        } else {
            if(diff > 1) {
                // broken sequence
                PrefsUtils.putLong("recent_open_timestamp", nowMills);
                PrefsUtils.putInt("active_day_continuous_count", 1);
            } else {
                int count = PrefsUtils.getInt("active_day_continuous_count", 0);
                // Opening on seven days in a row raises the count from 1 to 6 over the first six
                // days; the open on day seven finds 6 and tags 7.
                if(count == 6) {// satisfied
                    Analytics.ActiveDaysEvents.tagActiveDays(activity,7);
                    PrefsUtils.putInt("active_day_send_state", 7);
                } else {
                    PrefsUtils.putLong("recent_open_timestamp", nowMills);
                    PrefsUtils.putInt("active_day_continuous_count", count + 1);
                }
            }
        }
    }

    public static void sendFinishPicsRewards(int count, final Activity activity) {
        int sendState = PrefsUtils.getInt("finish_pics_send_state", 0);
        if(sendState >= 20) {
            return;
        }
        // A count of 20 or more tags only 20, even if 10 was never tagged: from state 0, a count
        // of 25 sends 20 and stores 20.
        if(count >= 20) {
            Analytics.ActiveDaysEvents.tagFinishPics(activity,20);
            PrefsUtils.putInt("finish_pics_send_state",20);
        } else {
            if(sendState >= 10) {
                return;
            }
            if(count >= 10) {
                Analytics.ActiveDaysEvents.tagFinishPics(activity,10);
                PrefsUtils.putInt("finish_pics_send_state",10);
            }
        }
    }
}
