/*
 * Keeps the free and paid hint counts in preferences and spends free hints before paid ones. The
 * daily grant is tracked as a day number counted from the first launch, not by calendar date. Each
 * change to the paid count is also sent through CloudUploadManager.
 */
package com.minovex.business.pay;

import com.minovex.cloud.upload.CloudUploadManager;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.library.base.PrefsUtils;

public class TipManager {

    public static boolean isFreeTipGrantedToday() {
        // -1 means no grant has been recorded, so the result is false unless the day count is also
        // -1.
        int lastDay = PrefsUtils.getInt("last_free_tip_get_day", -1);
        if (AppUsageTracker.getDaysSinceFirstLaunch() == lastDay) {
            return true;
        }
        return false;
    }

    public static void grantFreeTips() {
        // Sets the free count to 5 instead of adding to it, so free hints left over from an
        // earlier day are lost.
        PrefsUtils.putInt("free_tip_count", 5);
        PrefsUtils.putInt("last_free_tip_get_day", AppUsageTracker.getDaysSinceFirstLaunch());
    }

    public static void clearPaidTips() {
        PrefsUtils.putInt("payed_tip_count", 0);
    }

    /**
     * Uses a free hint when one is left; otherwise uses a paid one and uploads the new paid count.
     * Returns false and changes nothing when both counts are zero.
     */
    public static boolean consumeTip() {
        int freeCount = getFreeTipCount();
        if (freeCount > 0) {
            PrefsUtils.putInt("free_tip_count", freeCount - 1);


            return true;
        }

        int payCount = getPayedTipCount();
        if (payCount > 0) {
            PrefsUtils.putInt("payed_tip_count", payCount - 1);
            CloudUploadManager.getInstance().submitHint(payCount - 1);

            return true;
        }

        return false;
    }


    public static void addPaidTips(int tipCount) {
        // Adds to the stored count: 3 stored plus a 12 pack saves 15 and uploads 15.
        tipCount += getPayedTipCount();
        PrefsUtils.putInt("payed_tip_count", tipCount);
        CloudUploadManager.getInstance().submitHint(tipCount);
    }


    public static int getFreeTipCount() {
        return PrefsUtils.getInt("free_tip_count", 0);
    }

    public static int getPayedTipCount() {
        return PrefsUtils.getInt("payed_tip_count", 0);
    }


    public static int getTotalTipCount() {
        return getFreeTipCount() + getPayedTipCount();
    }


    public static boolean isTipReceiveDialogNotRemind() {
        return PrefsUtils.getBoolean("tip_receive_dialog_not_remind", false);
    }

    public static void setTipReceiveDialogNotRemind(boolean not) {
        PrefsUtils.putBoolean("tip_receive_dialog_not_remind", not);
    }


}
