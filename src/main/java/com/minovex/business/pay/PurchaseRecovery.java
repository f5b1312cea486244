/*
 * Looks at purchases the billing client still holds and consumes each hint pack found, then adds
 * its hints to the paid count. A query callback leads to one consume call per match, and each
 * consume result credits its own pack only on success. No state is kept between runs.
 */
package com.minovex.business.pay;

import com.android.billingclient.api.Purchase;
import com.minovex.purchase.PurchaseHelper;
import com.minovex.purchase.manager.BillingManager;
import com.debug.log.Logger;

import java.util.List;

public class PurchaseRecovery {

    public static void recoverPurchases() {
        Logger.debug("PurchaseRecovery", "check");
        PurchaseHelper.getInstance().getBillingManager().queryPurchasedList(new BillingManager.QueryCallback() {
            @Override
            public void onResult(List<Purchase> purchaseList) {
                Logger.debug("PurchaseRecovery", "onResult");

                if (purchaseList == null) {
                    return;
                }

                for (Purchase purchase : purchaseList) {
                    // Each matching purchase is consumed on its own, so two pack purchases lead to
                    // two consume calls and two separate credits.
                    if ("paint.by.number.android.iap.1".equals(purchase.getSku())) {
                        Logger.warn("PurchaseRecovery", "SKU_HINTS_5 found");
                        consumeItem(purchase.getPurchaseToken(), 5);
                    } else if ("paint.by.number.android.iap.2".equals(purchase.getSku())) {
                        Logger.warn("PurchaseRecovery", "SKU_HINTS_12 found");
                        consumeItem(purchase.getPurchaseToken(), 12);
                    }
                }
            }
        });
    }

    private static void consumeItem(String token, int hints) {
        Logger.warn("PurchaseRecovery", "consumeItem");
        PurchaseHelper.getInstance().getBillingManager().consumeAsync(token, (token1, responseCode) -> {
            onConsumeResult(hints, token1, responseCode);
        });
    }

    private static void onConsumeResult(int hints, String token, int responseCode) {
        // 0 is the billing OK response
        if (responseCode == 0) {
            Logger.info("PurchaseRecovery", "consume success, receive tips " + hints);
            // Adds the pack's hints to the paid count saved in preferences, which also sends the
            // new total up through CloudUploadManager.
            TipManager.addPaidTips(hints);
        } else {
            Logger.error("PurchaseRecovery", "consume err " + responseCode);
        }
    }

}
