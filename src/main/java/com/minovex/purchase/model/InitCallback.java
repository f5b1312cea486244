/*
 * Supplies two separate lists of SKU identifiers, one for subscriptions and one for in-app
 * products.
 */
package com.minovex.purchase.model;

import java.util.List;

public interface InitCallback {
    List<String> getSubscribeSkuList();
    List<String> getInAppSkuList();
}
