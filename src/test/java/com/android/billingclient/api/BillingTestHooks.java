package com.android.billingclient.api;

/** Test-only access to the billing stand-in's paid mode (no production code can reach it). */
public final class BillingTestHooks {
    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
        synchronized (BillingClient.owned) {
            BillingClient.owned.clear();
        }
    }
}
