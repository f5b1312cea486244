// Stand-in for Google Play Billing 1.x: details of a SKU; with no store there is no price (null).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return null;
    }
}
