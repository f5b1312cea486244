/*
 * Holds the shared gate for interstitials. While the static first-day flag is set, completed
 * pictures are counted in preferences. Ads stay suppressed as long as the frequency limiter judges
 * that count within its limit.
 */
package com.minovex.business.color.draw.ad;

import com.debug.log.Logger;
import com.minovex.business.ads.InterFrequencyLimiter;
import com.minovex.library.base.PrefsUtils;

public class InterAdManager {
    static boolean firstDay;

    /**
     * The count grows only on the first day. On other days the stored value is left unchanged.
     */
    public static void recordCompletion(){
        if (firstDay) {
            int lastCompleteCount = PrefsUtils.getInt("complete_count_pic", 0);
            int newCompleteCount = lastCompleteCount + 1;
            PrefsUtils.putInt("complete_count_pic", newCompleteCount);

            Logger.log("InterAd", "completeColor:" + newCompleteCount);
        }
    }

    public static void setFirstDay(boolean firstDay) {
        Logger.log("InterAd", "setIsFirstDay:" + firstDay);
        InterAdManager.firstDay = firstDay;
    }

    public static void loadInterAd(){
        InterFrequencyLimiter.getInstance().markShown();
    }

    public static boolean shouldShowInterAd() {
        int completeCount = PrefsUtils.getInt("complete_count_pic", 0);
        if (firstDay && InterFrequencyLimiter.getInstance().isWithinLimit(completeCount)) {
            return false;
        } else {
            return true;
        }
    }
}
