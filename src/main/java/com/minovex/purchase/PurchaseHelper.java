/*
 * A process-wide singleton that joins a BillingManager, which talks to the billing service, with a
 * SkuManager, which holds the SKU catalog and the purchases, and passes billing events on to one
 * optional outside listener. init must run first, because it creates both managers; until then
 * every other method hits null fields. Once the billing connection succeeds, the inner
 * UpdateListener queries details for both SKU types and stores the results, so prices appear only
 * after that. Purchase updates replace the stored purchase list. A successful consume removes the
 * purchase from that list before the outside listener hears of it.
 */
package com.minovex.purchase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.minovex.purchase.manager.BillingManager;
import com.minovex.purchase.manager.SkuManager;
import com.minovex.purchase.model.BillingUpdatesListener;
import com.minovex.purchase.model.BillingUpdatesListener2;
import com.minovex.purchase.model.InitCallback;
import com.minovex.purchase.model.sku.AbstractSku;

import java.util.List;

public class PurchaseHelper {
    private Context mContext;

    private BillingManager mBillingManager;
    private SkuManager mSkuManager;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built helper to
     * other threads.
     */
    private static volatile PurchaseHelper instance;
    private static final String TAG = "PurchaseHelper";
    /**
     * May stay null; every callback checks it, so the events are then handled only internally.
     */
    private BillingUpdatesListener2 mForeignUpdateListener;

    /**
     * Building BillingManager starts the connection right away, and its callbacks arrive later
     * through UpdateListener.
     */
    public void init(Context context, InitCallback initCallback) {
        this.mContext = context;

        mBillingManager = new BillingManager(this.mContext, new UpdateListener());
        mSkuManager = new SkuManager(initCallback);
    }

    public SkuManager getSkuManager() {
        return mSkuManager;
    }

    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    public void querySkuDetailsAsync(SkuDetailsResponseListener skuDetailsResponseListener) {

        // Two separate requests share one listener, so it is called twice, once for subscriptions
        // and once for in-app items.
        mBillingManager.querySkuDetailsAsync("subs", mSkuManager.getSubscribeSkuList(), skuDetailsResponseListener);
        mBillingManager.querySkuDetailsAsync("inapp", mSkuManager.getInAppSkuList(), skuDetailsResponseListener);
    }

    /**
     * Returns null for a null name, an unknown SKU, or a SKU whose details have not arrived yet.
     */
    public String getPriceBySkuName(String skuName) {
        if (skuName != null) {
            AbstractSku abstractSku = mSkuManager.findAbstractSkuBySkuName(skuName);
            if (abstractSku != null && abstractSku.getSkuDetails() != null)
                return abstractSku.getSkuDetails().getPrice();
        }
        return null;
    }

    public List<Purchase> getPurchaseList() {
        return mSkuManager.getPurchaseList();
    }

    /**
     * Unknown or null names are ignored without notice; passing a null old SKU starts a plain
     * purchase rather than a replacement.
     */
    public void buy(Activity activity, String skuName) {
        if (skuName != null) {
            AbstractSku abstractSku = mSkuManager.findAbstractSkuBySkuName(skuName);
            if (abstractSku != null) {
                mBillingManager.startPurchaseFlow(activity, abstractSku.getSku(), null, abstractSku.getType());
            }
        }
    }

    /**
     * True means only that the consume was requested; the outcome arrives later in
     * onConsumeFinished. False when the last stored purchase list has no purchase for this SKU.
     */
    public boolean consumeAsync(String skuName) {
        if (skuName != null) {
            Purchase purchase = mSkuManager.findPurchaseBySkuName(skuName);
            if (purchase != null) {
                mBillingManager.consumeAsync(purchase.getPurchaseToken());
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the billing client's startup response code; no error is shown to the user.
     */
    private void displayAnErrorIfNeeded() {
        int responseCode = mBillingManager.getBillingClientResponseCode();
        if (responseCode == 0) {
            return;
        }
    }


    private class UpdateListener implements BillingUpdatesListener {

        @Override
        public void onBillingClientSetupFinished() {
            // On code 0 with an empty list the stored details stay as they were. The outside
            // listener gets onBillingDetailsResponse once per response, so up to twice.
            querySkuDetailsAsync(new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                    Log.d(TAG, "onSkuDetailsResponse " + responseCode);
                    if (responseCode == 0) {
                        if (skuDetailsList.size() == 0) {
                            displayAnErrorIfNeeded();
                        } else {
                            mSkuManager.setSkuDetailsList(skuDetailsList);
                        }
                        if (mForeignUpdateListener != null) {
                            mForeignUpdateListener.onBillingDetailsResponse(true);
                        }
                    } else {
                        if (mForeignUpdateListener != null) {
                            mForeignUpdateListener.onBillingDetailsResponse(false);
                        }
                    }
                }
            });
            // Sent as soon as the detail queries are issued, without waiting for their responses.
            if (mForeignUpdateListener != null) {
                mForeignUpdateListener.onBillingClientSetupFinished();
            }
        }


        @Override
        public void onConsumeFinished(String token, int result) {
            Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);

            if (result == 0) {
                // Successfully consumed, so drop the purchase from the local list
                Log.d(TAG, "Consumption successful. Provisioning.");
                // Null if the token is not in the stored list; the outside listener gets that
                // null.
                Purchase consumePurchase = mSkuManager.removePurchaseByToken(token);
                if (mForeignUpdateListener != null) {
                    mForeignUpdateListener.onConsumeFinished(consumePurchase, token, result);
                }
            } else {
                if (mForeignUpdateListener != null) {
                    mForeignUpdateListener.onConsumeFinished(null, token, result);
                }
            }
            Log.d(TAG, "End consumption flow.");
        }

        // 购买完成回调
        @Override
        public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {

            // Only a successful update replaces the stored list, so a cancelled flow keeps the
            // previous purchases; the event is forwarded either way.
            if (resultCode == 0) {
                mSkuManager.setPurchaseList(purchases);
            }

            if (mForeignUpdateListener != null) {
                mForeignUpdateListener.onPurchasesUpdated(resultCode, purchases);
            }

        }

    }

    public void setForeignUpdateListener(BillingUpdatesListener2 foreignUpdateListener) {
        this.mForeignUpdateListener = foreignUpdateListener;
    }

    /**
     * Clearing the instance makes the next getInstance build a new helper, which needs init again.
     */
    public void release() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        instance = null;
    }

    private PurchaseHelper() {
    }

    /**
     * The first null check skips locking once the instance exists; the second one stops two
     * threads that both passed the first check from each creating a helper.
     */
    public static PurchaseHelper getInstance() {
        if (instance == null) {
            synchronized (PurchaseHelper.class) {
                if (instance == null) {
                    instance = new PurchaseHelper();
                }
            }
        }
        return instance;
    }
}
