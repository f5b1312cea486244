/*
 * Opens the colouring screen with show_ad set and follows the interstitial from its showing to its
 * close. The app is first brought to its post-splash state, ads are set up past the first-day
 * gate, and the "inter01" group is taken so its showing state can be asked. Create alone is enough
 * for the ad to be showing; the remaining lifecycle steps close it. The picture view is then drawn
 * until it reports ready, and the screen must still be open.
 */
package com.minovex.business.color.draw;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.coloringgame.artdesgin.R;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.business.ads.AdManager;
import com.minovex.business.color.draw.ad.InterAdManager;
import com.minovex.color.fill.FillColorImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Opened with show_ad, the colouring screen shows the interstitial, and after its close the picture gets ready. */
@RunWith(RobolectricTestRunner.class)
public class EnterAdTest {
    @Test
    public void interstitialShowsOnEnteringAndTheScreenGoesOnAfterItsClose() throws Exception {
        Application app = ColorScreens.afterSplash();
        shadowOf(Looper.getMainLooper()).idle();
        InterAdManager.setFirstDay(false); // past the first-day gate
        AdManager.init();
        shadowOf(Looper.getMainLooper()).idle();
        // The group whose IsShowing state the assertions read before and after the lifecycle runs
        // on.
        IADGroupSet set = AdSdkManager.getInstance().getAdGroupSet("inter01");
        Intent intent = new Intent(app, ColorDrawActivity.class).putExtra("id", "000000000000000000000001")
                .putExtra("start_tag", ColorDrawActivity.START_FIRST).putExtra("show_ad", true);
        // Only create has run at this point, so the showing ad comes from the creation step alone.
        ActivityController<ColorDrawActivity> controller = Robolectric.buildActivity(ColorDrawActivity.class, intent).create();
        assertTrue(set.IsShowing());

        ColorDrawActivity activity = controller.start().postCreate(null).resume().visible().get(); // runs the ad to its close
        assertFalse(set.IsShowing());
        FillColorImageView view = activity.findViewById(R.id.fillColorImageView);
        // Up to 300 rounds of idling and drawing the whole window, stopping early once the fill
        // view reports ready.
        ColorScreens.drawUntil(activity.getWindow().getDecorView(), 300, view::isReady);
        assertFalse(activity.isFinishing());
    }
}
