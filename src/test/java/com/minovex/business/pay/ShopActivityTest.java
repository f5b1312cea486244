/*
 * Drives the shop screen with billing results set through BillingTestHooks. tap brings the app to
 * its post-launcher state, opens the shop, clicks one item and idles so the purchase flow runs. An
 * unpaid subscription leaves the shop open and VIP off. A paid hint pack finishes the shop with
 * RESULT_ITEM_SUCCESS, adds 12 paid hints and still grants no VIP.
 */
package com.minovex.business.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingTestHooks;
import com.coloringgame.artdesgin.R;
import com.minovex.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** VIP comes only from the purchase list; a paid hint pack bought in the shop adds its hints. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    /**
     * Puts the paid flag back to false so a later test does not start with a paid purchase.
     */
    @After
    public void unpaid() {
        BillingTestHooks.setPaid(false);
    }

    private ShopActivity tap(int id) {
        // Lets queued startup tasks run before markExiting and the shop's creation.
        shadowOf(Looper.getMainLooper()).idle();
        ((App) RuntimeEnvironment.getApplication()).markExiting(); // as after the launcher screen
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        shop.findViewById(id).performClick();
        // Runs the purchase result posted to the main looper, so the assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return shop;
    }

    @Test
    public void unpaidSubscriptionKeepsVipOff() {
        ShopActivity shop = tap(R.id.itemSub1);
        assertFalse(shop.isFinishing());
        assertFalse(PaymentManager.isVip());
    }

    @Test
    public void paidHintPackAddsItsHints() {
        BillingTestHooks.setPaid(true);
        // Counted before the purchase, so the check below is relative: a start of 5 must end at
        // 17.
        int before = TipManager.getPayedTipCount();
        ShopActivity shop = tap(R.id.item_hints_1);
        assertTrue(shop.isFinishing());
        assertEquals(ShopActivity.RESULT_ITEM_SUCCESS, shadowOf(shop).getResultCode());
        assertEquals(before + 12, TipManager.getPayedTipCount());
        assertFalse(PaymentManager.isVip());
    }
}
