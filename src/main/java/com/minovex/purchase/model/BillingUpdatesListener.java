/*
 * Callback contract for billing events: setup finished, purchase updates with a response code, and
 * consume results keyed by purchase token.
 */
package com.minovex.purchase.model;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingUpdatesListener {
    void onBillingClientSetupFinished();

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);

    void onConsumeFinished(String token, int result);
}
