// Stand-in for Google Play Billing 1.x (com.android.billingclient): no store here, so it connects at once,
// describes the SKUs asked for, owns nothing and ends every purchase flow unpaid (user cancelled).
// Only test code may turn on paid mode (package-private hook `paid`), which records purchases locally.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    static final int OK = 0, USER_CANCELED = 1, SERVICE_DISCONNECTED = -1, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    /** Test hook only: when true a purchase flow completes with a purchase. */
    static boolean paid;
    /** Purchases owned by the (local) account, shared by all clients like the store's. */
    static final List<Purchase> owned = new ArrayList<>();
    private static int tokenSeq;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always connects on the main looper's next turn and never calls onBillingServiceDisconnected;
     * the Play library binds to the Play Store and can fail.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(OK);
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The feature name is ignored: once connected every feature reads as supported, while the Play
     * library answers per feature.
     */
    public int isFeatureSupported(String feature) {
        return ready ? OK : SERVICE_DISCONNECTED;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(SERVICE_DISCONNECTED, null);
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase p : owned) if (p.type.equals(skuType)) list.add(p);
        }
        return new Purchase.PurchasesResult(OK, list);
    }

    /**
     * Makes a SkuDetails for every SKU asked, even unknown ones; the Play library returns only
     * SKUs the store has.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) details.add(new SkuDetails(sku, params.type));
        final int code = ready ? OK : SERVICE_DISCONNECTED;
        handler.post(() -> detailsListener.onSkuDetailsResponse(code, code == OK ? details : null));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return SERVICE_DISCONNECTED;
        final int code;
        final List<Purchase> bought = new ArrayList<>();
        synchronized (owned) {
            boolean has = false;
            for (Purchase p : owned) has |= p.sku.equals(params.sku);
            if (!paid) code = USER_CANCELED;
            else if (has) code = ITEM_ALREADY_OWNED;
            else {
                Purchase p = new Purchase(params.sku, params.type, "token." + (++tokenSeq) + "." + params.sku);
                owned.add(p);
                bought.add(p);
                code = OK;
            }
        }
        handler.post(() -> listener.onPurchasesUpdated(code, code == OK ? bought : null));
        return OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        boolean removed = false;
        synchronized (owned) {
            for (int i = 0; i < owned.size() && !removed; i++) {
                Purchase p = owned.get(i);
                if (p.token.equals(purchaseToken) && "inapp".equals(p.type)) removed = owned.remove(i) != null;
            }
        }
        final int code = !ready ? SERVICE_DISCONNECTED : removed ? OK : ITEM_NOT_OWNED;
        handler.post(() -> consumeListener.onConsumeResponse(code, purchaseToken));
    }
}
