/*
 * SKU whose type is "subs", so isSubscribeSku returns true.
 */
package com.minovex.purchase.model.sku;

public class SubscribeSku extends AbstractSku {
    public SubscribeSku(String sku) {
        super(sku);
    }

    @Override
    public String getType() {
        return "subs";
    }
}
