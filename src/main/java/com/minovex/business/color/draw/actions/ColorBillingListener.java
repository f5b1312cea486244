/*
 * Runs a supplied VIP action when a purchase update arrives and PaymentManager reports VIP status,
 * and logs a warning otherwise; the other billing callbacks do nothing.
 */
package com.minovex.business.color.draw.actions;

import com.android.billingclient.api.Purchase;
import com.debug.log.Logger;
import com.minovex.business.pay.PaymentManager;
import com.minovex.purchase.model.BillingUpdatesListener2;

import java.util.List;

public class ColorBillingListener implements BillingUpdatesListener2 {

    private static final String TAG = "ColorBillingListener";

    private final Runnable vipCallback;

    public ColorBillingListener(Runnable vipCallback) {
        this.vipCallback = vipCallback;
    }

    @Override
    public void onBillingClientSetupFinished() {
    }

    @Override
    public void onConsumeFinished(Purchase purchase, String token, int result) {
    }

    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        Logger.debug(TAG, "onPurchasesUpdated");
        // The result code and purchase list are ignored, so every update that arrives while VIP is
        // set runs the callback again.
        if (PaymentManager.isVip()) {
            Logger.debug(TAG, "isVip=true");
            vipCallback.run();
        } else {
            Logger.warn(TAG, "isVip=false");
        }
    }

    @Override
    public void onBillingDetailsResponse(boolean isSucceed) {
    }
}
