/*
 * Billing callback that also reports a purchase-details result and passes the consumed Purchase
 * along with its token and response code.
 */
package com.minovex.purchase.model;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingUpdatesListener2 {
    void onBillingClientSetupFinished();

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);

    void onConsumeFinished(Purchase mPurchase,  String token,  int responseCode);

    void onBillingDetailsResponse(boolean result);
}
