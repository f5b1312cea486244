/*
 * Once per calendar day, tags the launch params with how the app was first opened that day: from a
 * notification or from a coloring or bonus deeplink. The day check uses a saved last-open
 * timestamp.
 */
package com.minovex.analytics;

import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.library.base.DateUtils;
import com.minovex.library.base.PrefsUtils;

import java.util.Calendar;

public class FirstOpenTracker {

    public static void recordFirstOpen(boolean fromNotification, DeeplinkData deeplinkData, LaunchAnalytics.LaunchParams lp) {
        long last = System.currentTimeMillis();
        long lastOpen = PrefsUtils.get("main_last_open_timestamp", 0L);
        boolean reported;
        // No saved timestamp means no earlier open, so the first-touch tag is applied.
        if (lastOpen == 0) {
            reported = false;
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(last);

            Calendar lastOpenCal = Calendar.getInstance();
            lastOpenCal.setTimeInMillis(lastOpen);

            reported = DateUtils.isSameDay(lastOpenCal, c);
        }
        // The timestamp is written every time, so any later call on the same day is seen as
        // already reported.
        PrefsUtils.put("main_last_open_timestamp", last);

        if (!reported) {
            // A notification wins over a deeplink. A deeplink whose type is neither coloring nor
            // bonus leaves extraKey null, so no extra is logged.
            if (fromNotification) {
                lp.extraKey = "first_touch_notify";
                lp.extraValue = null;
            } else if (deeplinkData != null) {
                if ("coloring".equals(deeplinkData.type)) {

                    lp.extraKey = "first_touch_pic_deeplink";
                    lp.extraValue = deeplinkData.getColoring();
                } else if ("bonus".equals(deeplinkData.type)) {
                    lp.extraKey = "first_touch_deeplink";
                    lp.extraValue = deeplinkData.getBonus();
                    // Bonus deeplinks also log a separate first-touch event with the coloring
                    // value.
                    Analytics.UserStatusEvents.logFirstTouchDeeplink(deeplinkData.getColoring());
                }
            }
        }
    }
}
