// Stand-in for Google Play Billing 1.x: an owned purchase (only made in test-only paid mode).
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds only SKU, type and token; the Play library's Purchase is parsed from signed purchase JSON.
 */
public class Purchase {
    final String sku, type, token;

    Purchase(String sku, String type, String token) {
        this.sku = sku;
        this.type = type;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return token;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
