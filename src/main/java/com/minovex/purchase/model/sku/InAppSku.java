/*
 * SKU whose type is "inapp", so isSubscribeSku returns false.
 */
package com.minovex.purchase.model.sku;

public class InAppSku extends AbstractSku {
    public InAppSku(String sku) {
        super(sku);
    }

    @Override
    public String getType() {
        return "inapp";
    }
}
