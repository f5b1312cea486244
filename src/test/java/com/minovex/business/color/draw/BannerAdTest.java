/*
 * Runs the colouring screen of a sample picture under Robolectric to check the banner01 placement.
 * Its AdView is added to bannerContainer and shown. Leaving through the confirm dialog hides the
 * container and stops the placement showing. After a paid purchase, a freshly opened screen adds
 * no banner. openUntil redraws the new screen until a given condition on it holds.
 */
package com.minovex.business.color.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingTestHooks;
import com.coloringgame.artdesgin.R;
import com.google.android.gms.ads.AdView;
import com.minovex.App;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The colouring screen shows the banner placement in its container, closes it on leaving, and shows none to a VIP. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    @After
    public void unpaid() {
        // Turns paid mode off and clears owned items after each test, so a purchase does not carry
        // over.
        BillingTestHooks.setPaid(false);
    }

    /** Opens the sample picture and draws the screen (tiles load and the panel slides in on draw) until the condition holds. */
    private ColorDrawActivity openUntil(java.util.function.Predicate<ColorDrawActivity> done) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorDrawActivity.class)
                .putExtra("id", "000000000000000000000001").putExtra("start_tag", ColorDrawActivity.START_FIRST);
        ColorDrawActivity activity = Robolectric.buildActivity(ColorDrawActivity.class, intent).setup().get();
        ColorScreens.drawUntil(activity.getWindow().getDecorView(), 300, () -> done.test(activity));
        return activity;
    }

    @Test
    public void bannerShowsInItsContainerClosesOnLeavingAndVipGetsNone() throws Exception {
        // Puts the app into its after-splash state and runs pending main looper work before the
        // placement is looked up.
        ColorScreens.afterSplash();
        shadowOf(Looper.getMainLooper()).idle();
        IADGroupSet set = AdSdkManager.getInstance().getAdGroupSet("banner01");

        // Waits until a banner view has been added to the container.
        ColorDrawActivity activity = openUntil(a -> ((ViewGroup) a.findViewById(R.id.bannerContainer)).getChildCount() > 0);
        ViewGroup container = activity.findViewById(R.id.bannerContainer);
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertTrue(container.getChildAt(0).isShown());
        assertTrue(set.IsShowing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_leave).performClick(); // the first leave asks
        shadowOf(Looper.getMainLooper()).idle();
        // Once the screen is finishing, the placement is no longer showing and the container is
        // hidden.
        assertTrue(activity.isFinishing());
        assertFalse(set.IsShowing());
        assertFalse(container.isShown());

        // With paid mode on, buy2 for this product id succeeds and makes the user a VIP.
        BillingTestHooks.setPaid(true);
        assertTrue(App.getInstance().getPayManager().buy2(activity, "paint.by.number.android.monthly.premium"));
        shadowOf(Looper.getMainLooper()).idle();
        // the banner is asked for once the colour panel has slid in
        ColorDrawActivity vip = openUntil(a -> a.findViewById(R.id.colorPanel).isShown() && a.findViewById(R.id.colorPanel).getAnimation() == null);
        // Even after the panel has settled, the VIP's container stays empty and the placement is
        // not showing.
        assertEquals(0, ((ViewGroup) vip.findViewById(R.id.bannerContainer)).getChildCount());
        assertFalse(set.IsShowing());
    }
}
