/*
 * Decides whether a VIP user gets today's free tips. For non-VIP users, or when today's grant was
 * already made, it returns false. Otherwise it grants the tips and returns true, calling back with
 * needsAnim false when the user chose not to be reminded, or showing DailyHintsDialog, whose
 * dismissal calls back with needsAnim true.
 */
package com.minovex.business.pay;

import android.content.Context;
import android.content.DialogInterface;

import com.debug.log.Logger;

public class TipsDialogHelper {
    private final Context context;
    private DailyHintsDialog dialog;

    public TipsDialogHelper(Context context) {
        this.context = context;
    }

    public boolean tryShowDialog(FreeTipsCallback cb) {
        Logger.debug("DailyFreeTipsUI", " tryToShowDialog");
        //not vip returns
        if (!PaymentManager.isVip()) {
            Logger.warn("DailyFreeTipsUI", "not vip");
            return false;
        }
        //already received returns
        if (TipManager.isFreeTipGrantedToday()) {
            Logger.warn("DailyFreeTipsUI", "already received");
            return false;
        }
        if (TipManager.isTipReceiveDialogNotRemind()) {
            Logger.warn("DailyFreeTipsUI", "not remind is true");
            TipManager.grantFreeTips();
            if (cb != null) {
                cb.onFreeTipsReceived(false);
            }
            return true;
        }
        //show dialog
        Logger.warn("DailyFreeTipsUI", "show dialog");
        dialog = new DailyHintsDialog(context);
        dialog.setOnDismissListener(dialog1 -> notifyFreeTipsReceived(cb, dialog1));
        dialog.show();
        // The grant happens right after show, not on dismiss, so the tips count even if the dialog
        // is closed with the close icon.
        TipManager.grantFreeTips();
        return true;
    }

    private static void notifyFreeTipsReceived(FreeTipsCallback callback, DialogInterface dialog) {
        if (callback != null) {
            callback.onFreeTipsReceived(true);
        }
    }


    public interface FreeTipsCallback {
        void onFreeTipsReceived(boolean needsAnim);
    }
}
