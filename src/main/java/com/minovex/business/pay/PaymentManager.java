/*
 * Sits between the screens and the PurchaseHelper singleton, which talks to the billing client.
 * init registers ForwardingListener with the helper and passes the SKU lists from SkuInitCallback.
 * ForwardingListener takes the helper's callbacks, updates the billingReady and detailsLoaded
 * flags, saves the subscription state to preferences, and passes each event to every listener that
 * screens add. buy2 checks these flags before it starts a purchase. The subscription checks read
 * the helper's current purchase list each time they are called; nothing is cached here.
 */
package com.minovex.business.pay;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.minovex.App;
import com.minovex.library.base.PrefsUtils;
import com.minovex.purchase.PurchaseHelper;
import com.minovex.purchase.model.BillingUpdatesListener2;
import com.minovex.purchase.model.InitCallback;
import com.minovex.purchase.model.sku.AbstractSku;
import com.debug.log.Logger;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PaymentManager {

    /**
     * Listener list guarded by lock; the same listener may be added more than once and then gets
     * each event once per entry.
     */
    private LinkedList<BillingUpdatesListener2> listeners = new LinkedList<>();

    /**
     * Set by the setup callback and never cleared in this class.
     */
    private boolean billingReady;
    /**
     * Set only when details are known for four SKUs, the number of ids that SkuInitCallback lists.
     */
    private boolean detailsLoaded;
    private boolean purchaseInProgress;

    private final Object lock = new Object();

    public void init(Context context) {
        Logger.debug("PBNBilling", "init");
        PurchaseHelper.getInstance().setForeignUpdateListener(new ForwardingListener());
        PurchaseHelper.getInstance().init(context, new SkuInitCallback());
        // Runs after the helper's init call, so it also clears the flag after a second init.
        purchaseInProgress = false;
    }


    public boolean isBillingReady() {
        return billingReady;
    }

    public boolean isDetailsLoaded() {
        return detailsLoaded;
    }


    /**
     * Returns false and starts nothing unless setup has finished, SKU details are loaded and the
     * in-progress flag is clear. True only means the helper's buy was called, not that anything
     * was bought.
     */
    public boolean buy2(Activity activity, String sku) {
        if (!billingReady || purchaseInProgress || !detailsLoaded) {
            return false;
        }
        PurchaseHelper.getInstance().buy(activity, sku);
        return true;
    }

    public boolean consume(String token) {
        // Hands the token straight to the helper and returns its result unchanged.
        return PurchaseHelper.getInstance().consumeAsync(token);
    }


    public void addListener(BillingUpdatesListener2 listener) {
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            if (listeners == null) {
                return;
            }
            listeners.add(listener);
        }
    }

    public void removeListener(BillingUpdatesListener2 listener) {
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            if (listeners == null) {
                return;
            }
            // Compares by identity and goes through the whole list, so every entry of a listener
            // that was added twice is removed.
            Iterator<BillingUpdatesListener2> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                BillingUpdatesListener2 next = iterator.next();
                if (next != null && next == listener) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * True if any current purchase has either the weekly or the monthly subscription SKU; false
     * when the helper has no list or the list holds neither.
     */
    public boolean hasVipPurchase() {
        List<Purchase> purchaseList = PurchaseHelper.getInstance().getPurchaseList();
        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                String sku = purchase.getSku();
                if (sku != null) {
                    if (sku.equals("paint.by.number.android.weekly.premium")) {
                        return true;
                    }

                    if (sku.equals("paint.by.number.android.monthly.premium")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    public boolean hasMonthlyPremium() {
        List<Purchase> purchaseList = PurchaseHelper.getInstance().getPurchaseList();
        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                String sku = purchase.getSku();
                if (sku != null) {
                    if (sku.equals("paint.by.number.android.monthly.premium")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    public boolean hasWeeklyPremium() {
        List<Purchase> purchaseList = PurchaseHelper.getInstance().getPurchaseList();
        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                String sku = purchase.getSku();
                if (sku != null) {
                    if (sku.equals("paint.by.number.android.weekly.premium")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    private void cacheVipFlag(boolean isVip) {
        Logger.debug("PBNBilling", "cacheVipFlag " + isVip);
        // Saves the subscription state in preferences so it can be read without this manager; it
        // is written after each details response and after each purchases update.
        PrefsUtils.putBoolean("cache_is_vip", isVip);
    }


    /**
     * Goes through the App singleton's manager and returns false when that manager is null.
     */
    public static boolean isVip() {
        PaymentManager paymentManager = App.getInstance().getPayManager();
        if (paymentManager == null) {
            return false;
        }
        return paymentManager.hasVipPurchase();
    }


    public static boolean isSupported() {
        return true;
    }


    public static PaymentManager create() {
        return new PaymentManager();
    }


    private class ForwardingListener implements BillingUpdatesListener2 {

        @Override
        public void onBillingClientSetupFinished() {
            // Set before the listeners are told, so they can see billingReady as true in their
            // callback.
            billingReady = true;
            synchronized (lock) {
                for (BillingUpdatesListener2 listener : listeners) {
                    listener.onBillingClientSetupFinished();
                }
            }
        }

        @Override
        public void onConsumeFinished(Purchase purchase, String token, int responseCode) {
            synchronized (lock) {
                for (BillingUpdatesListener2 listener : listeners) {
                    if (listener != null) {
                        listener.onConsumeFinished(purchase, token, responseCode);
                    }
                }
            }
        }

        @Override
        public void onBillingDetailsResponse(boolean success) {

            // details are complete once all four SKUs are known
            int known = 0;
            // Counts the SKUs that have details. Only the count matters: any four SKUs with
            // details mark them as loaded, while three leave the flag unchanged.
            for (AbstractSku sku : PurchaseHelper.getInstance().getSkuManager().getGoodsSkuList().values()) {
                if (sku.getSkuDetails() != null) known++;
            }
            if (known == 4) {
                detailsLoaded = true;
                Logger.info("PBNBilling", "detail fetch success");
            }

            // Read from the helper's purchase list at this moment and saved, so the cached flag
            // follows the latest list.
            boolean vip = hasVipPurchase();
            Logger.info("PBNBilling", "set cache vip = " + vip);
            cacheVipFlag(vip);

            synchronized (lock) {
                for (BillingUpdatesListener2 listener : listeners) {
                    if (listener != null) {
                        listener.onBillingDetailsResponse(success);
                    }
                }
            }
        }

        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            // Uses the helper's own purchase list, not the purchases passed in, to decide the
            // saved flag.
            boolean vip = hasVipPurchase();
            Logger.info("PBNBilling", "set cache vip = " + vip);
            cacheVipFlag(vip);
            synchronized (lock) {
                for (BillingUpdatesListener2 listener : listeners) {
                    if (listener != null) {
                        listener.onPurchasesUpdated(responseCode, purchases);
                    }
                }
            }
        }


    }

    /**
     * Gives the helper two subscription SKUs and two in-app SKUs; the four ids match the details
     * count that sets detailsLoaded.
     */
    private static class SkuInitCallback implements InitCallback {

        @Override
        public List<String> getSubscribeSkuList() {
            return Arrays.asList("paint.by.number.android.weekly.premium",
                    "paint.by.number.android.monthly.premium");
        }

        @Override
        public List<String> getInAppSkuList() {
            return Arrays.asList("paint.by.number.android.iap.1", "paint.by.number.android.iap.2");
        }
    }

}
