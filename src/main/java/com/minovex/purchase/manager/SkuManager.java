/*
 * Holds the known SKUs in a map keyed by SKU id, together with the last purchase list reported by
 * billing. The constructor fills the catalog from InitCallback. The per-type id lists feed the
 * detail queries, setSkuDetailsList attaches the returned details, and purchases are looked up by
 * SKU name and removed by token.
 */
package com.minovex.purchase.manager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.minovex.purchase.model.InitCallback;
import com.minovex.purchase.model.sku.AbstractSku;
import com.minovex.purchase.model.sku.InAppSku;
import com.minovex.purchase.model.sku.SubscribeSku;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SkuManager {


    // contain all iap
    private Map<String, AbstractSku> mGoodsSkuList = new HashMap<>();
    /**
     * Null until setPurchaseList first gets a non-null list; the lookups treat null as empty.
     */
    private List<Purchase> mPurchaseList;


    /**
     * Subscriptions are added before in-app ids, so an id found in both lists ends up as an
     * InAppSku. A null callback or null lists leave the catalog empty.
     */
    public SkuManager(InitCallback initCallback) {
        if (initCallback != null  && initCallback.getSubscribeSkuList() != null) {
            for (String skuId : initCallback.getSubscribeSkuList()) {
                mGoodsSkuList.put(skuId, new SubscribeSku(skuId));
            }
        }
        if (initCallback != null  && initCallback.getInAppSkuList() != null) {
            for (String skuId : initCallback.getInAppSkuList()) {
                mGoodsSkuList.put(skuId, new InAppSku(skuId));
            }
        }
    }

    public Map<String, AbstractSku> getGoodsSkuList() {
        return mGoodsSkuList;
    }

    /**
     * The order follows HashMap iteration, not the order given in InitCallback.
     */
    public List<String> getSubscribeSkuList() {
        List<String> list = new ArrayList<>();
        Iterator<Map.Entry<String, AbstractSku>> iterator = mGoodsSkuList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AbstractSku> entry = iterator.next();
            AbstractSku value = entry.getValue();
            if (value.isSubscribeSku()) {
                list.add(value.getSku());
            }
        }

        return list;
    }

    public List<String> getInAppSkuList() {
        List<String> list = new ArrayList<>();
        Iterator<Map.Entry<String, AbstractSku>> iterator = mGoodsSkuList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AbstractSku> entry = iterator.next();
            AbstractSku value = entry.getValue();
            if (!value.isSubscribeSku()) {
                list.add(value.getSku());
            }
        }

        return list;
    }

    /**
     * Copies into a new list, so removals here leave the caller's list alone; null is ignored and
     * the previous list kept.
     */
    public void setPurchaseList(List<Purchase> purchaseList) {
        if (purchaseList != null) {
            mPurchaseList = new ArrayList<>();
            mPurchaseList.addAll(purchaseList);
        }
    }

    public List<Purchase> getPurchaseList() {
        return mPurchaseList;
    }

    /**
     * Details whose SKU is not in the catalog are dropped.
     */
    public void setSkuDetailsList(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                AbstractSku abstractSku = mGoodsSkuList.get(skuDetails.getSku());
                if (abstractSku != null) {
                    abstractSku.setSkuDetails(skuDetails);
                }
            }

        }
    }

    public AbstractSku findAbstractSkuBySkuName(String skuName) {
        return mGoodsSkuList.get(skuName);
    }


    /**
     * Returns the first match. A null skuName never equals a SKU, so the result is null.
     */
    public Purchase findPurchaseBySkuName(String skuName) {
        if (mPurchaseList != null) {
            Iterator<Purchase> iterator = mPurchaseList.iterator();
            while (iterator.hasNext()) {
                Purchase purchase = iterator.next();
                if (purchase.getSku().equals(skuName) ) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * If the loop ends without a match, i equals the size and nothing is removed; with three
     * purchases and the token at index 1, the loop breaks at i=1, that entry is removed and
     * returned.
     */
    public Purchase removePurchaseByToken(String token) {
        if (mPurchaseList != null ) {
            Purchase purchase = null;
            int i = 0;
            for (i = 0; i < mPurchaseList.size(); i++) {
                Purchase aPurchase  = mPurchaseList.get(i);
                if (aPurchase.getPurchaseToken().equals(token)) {
                    purchase = aPurchase;
                    break;
                }
            }
            if (i < mPurchaseList.size()) {
                mPurchaseList.remove(i);
            }

            return purchase;
        }
        return null;
    }
}
