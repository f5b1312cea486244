package com.minovex.purchase.manager;

import android.app.Activity;

import com.android.billingclient.api.BillingTestHooks;
import com.android.billingclient.api.Purchase;
import com.minovex.purchase.model.BillingUpdatesListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final List<String> events = new ArrayList<>();
    private final BillingUpdatesListener listener = new BillingUpdatesListener() {
        public void onBillingClientSetupFinished() {
            events.add("setup");
        }

        public void onPurchasesUpdated(int code, List<Purchase> purchases) {
            events.add("updated " + code + " " + (purchases == null ? null : purchases.size()));
        }

        public void onConsumeFinished(String token, int result) {
            events.add("consumed " + result);
        }
    };

    @After
    public void unpaid() {
        BillingTestHooks.setPaid(false);
    }

    private BillingManager buy(String sku) {
        BillingManager manager = new BillingManager(Robolectric.setupActivity(Activity.class), listener);
        ShadowLooper.idleMainLooper();
        manager.startPurchaseFlow(Robolectric.setupActivity(Activity.class), sku, null, "inapp");
        ShadowLooper.idleMainLooper();
        return manager;
    }

    @Test
    public void unpaidPurchaseFlowEndsWithoutPurchase() {
        buy(BillingManager.SKU_HINTS_5);
        assertEquals("[setup, updated 0 0, updated 1 null]", events.toString());
    }

    @Test
    public void paidPurchaseIsOwnedUntilConsumed() {
        BillingTestHooks.setPaid(true);
        BillingManager manager = buy(BillingManager.SKU_HINTS_12);
        final List<Purchase> owned = new ArrayList<>();
        manager.queryPurchasedList(owned::addAll);
        assertEquals(BillingManager.SKU_HINTS_12, owned.get(0).getSku());
        manager.consumeAsync(owned.get(0).getPurchaseToken());
        ShadowLooper.idleMainLooper();
        final List<Purchase> after = new ArrayList<>();
        manager.queryPurchasedList(after::addAll);
        assertEquals("[setup, updated 0 0, updated 0 1, consumed 0]", events.toString());
        assertEquals(0, after.size());
    }
}
