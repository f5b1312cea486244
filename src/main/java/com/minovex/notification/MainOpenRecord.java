/*
 * Records and checks when the main screen was last opened, as a wall-clock timestamp in
 * preferences, so callers can tell whether it was opened today.
 */
package com.minovex.notification;

import com.minovex.library.base.DateUtils;
import com.minovex.library.base.PrefsUtils;

public class MainOpenRecord {

    public static void recordMainOpen() {
        PrefsUtils.putLong("pref_today_main_open", System.currentTimeMillis());
    }

    public static long getLastMainOpen() {
        return PrefsUtils.getLong("pref_today_main_open", 0L);
    }

    public static boolean isOpenedToday() {
        long lastMainOpen = getLastMainOpen();
        // 0 is the stored default, meaning no open was ever recorded.
        if (lastMainOpen == 0) {
            return false;
        }

        return DateUtils.isToday(lastMainOpen);
    }
}
