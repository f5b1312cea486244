/*
 * Bridges the app-wide PaymentManager to one activity. The constructor registers a private
 * listener that turns purchase, failure and consume updates into BillingCallback calls, and
 * release unregisters it. pendingSku remembers the last sku passed to buyItem or subscribe; the
 * next purchase update or failure reads and clears it, so a success is reported only for a
 * purchase matching that sku. Consume results are reported with the purchase's own sku.
 */
package com.minovex.business.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.minovex.App;
import com.minovex.purchase.model.BillingUpdatesListener2;

import java.util.List;

/**
 * 商店业务里专用的 billing 处理对象
 */
@SuppressWarnings("WeakerAccess")
public class BillingHelper {

    private BillingCallback callback;

    private BillingListener listener;

    private final Activity activity;

    /**
     * Set before buy2 is launched and cleared by the first purchase or failure report; null means
     * no flow is awaiting an answer.
     */
    private String pendingSku;

    public BillingHelper(Activity activity) {
        this.activity = activity;
        listener = new BillingListener();
        PaymentManager mng = App.getInstance().getPayManager();
        if (mng != null) {
            mng.addListener(listener);
        }
    }

    public void release() {
        PaymentManager mng = App.getInstance().getPayManager();
        if (mng != null) {
            mng.removeListener(listener);
        }
    }

    /**
     * Ready means the billing client is connected and product details are loaded; with no
     * PaymentManager it is false.
     */
    public boolean isBillingReady() {
        PaymentManager mng = App.getInstance().getPayManager();
        if (mng == null) {
            return false;
        }
        return mng.isBillingReady()
            && mng.isDetailsLoaded();
    }

    public boolean isSubscribed() {
        return App.getInstance().getPayManager().hasVipPurchase();
    }

    public void setCallback(BillingCallback cb) {
        callback = cb;
    }

    public void buyItem(String sku) {
        // launch purchase flow
        pendingSku = sku;
        App.getInstance().getPayManager().buy2(activity, sku);
    }

    public void subscribe(String sku) {
        pendingSku = sku;
        App.getInstance().getPayManager().buy2(activity, sku);
    }

    public void consumeItem(String sku) {
        App.getInstance().getPayManager().consume(sku);
    }


    /**
     * pendingSku is cleared even when the sku does not match, so in a list of several purchases
     * only the first one handled can match.
     */
    private void handlePurchase(Purchase purchase) {
        final String sku = pendingSku;
        pendingSku = null;

        if (sku != null && sku.equals(purchase.getSku())
            && callback != null) {
            callback.onBillingSuccess(sku);
        }
    }

    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Purchases with an empty sku are skipped and leave pendingSku untouched.
            if (TextUtils.isEmpty(purchase.getSku())) {
                continue;
            }
            handlePurchase(purchase);
        }
    }

    /**
     * The reported sku is null when no flow was pending.
     */
    private void handleFailure(int code) {
        final String sku = pendingSku;
        pendingSku = null;

        if (callback != null) {
            callback.onBillingFailed(code, sku);
        }
    }

    private void handleConsume(int code, String sku) {
        // Result 0 is the billing library's OK code; any other value goes to onConsumeFailed, with
        // a null sku when no purchase came back.
        if (code == 0) {
            if (callback != null) {
                callback.onConsumeSuccess(sku);
            }
        } else {
            if (callback != null) {
                callback.onConsumeFailed(code, sku);
            }
        }
    }

    private class BillingListener implements BillingUpdatesListener2 {
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
            // A non-null list is handled as purchases whatever resultCode holds; only a null list
            // is reported as a failure with that code.
            if (purchases != null) {
                handlePurchases(purchases);
            } else {
                handleFailure(resultCode);
            }
        }

        @Override
        public void onBillingDetailsResponse(boolean status) {

        }

        @Override
        public void onConsumeFinished(Purchase purchase, String token, int result) {
            if (result == 0 && purchase != null) {
                handleConsume(result, purchase.getSku());
            } else {
                handleConsume(result, purchase == null ? null : purchase.getSku());
            }
        }
    }

    public interface BillingCallback {
        void onBillingSuccess(String sku);

        void onBillingFailed(int errorCode, String sku);

        void onConsumeSuccess(String sku);

        void onConsumeFailed(int errorCode, String sku);
    }

}
