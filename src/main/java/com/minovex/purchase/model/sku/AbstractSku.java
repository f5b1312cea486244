/*
 * Holds a SKU identifier and its billing SkuDetails, which stay null until setSkuDetails is
 * called. Each subclass fixes the product type string. isSubscribeSku is true only when that
 * string equals "subs".
 */
package com.minovex.purchase.model.sku;

import com.android.billingclient.api.SkuDetails;

public abstract class AbstractSku {
    protected String sku;
    protected SkuDetails skuDetails;

    public AbstractSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public abstract String getType();

    public boolean isSubscribeSku() {
        return "subs".equals(getType());
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}
