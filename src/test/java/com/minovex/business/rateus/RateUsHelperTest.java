package com.minovex.business.rateus;

import static com.minovex.data.category.ServerRepositoryTest.await;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minovex.App;
import com.minovex.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The first finished picture asks for a rating on the My Works page; finishing the same picture again asks no more. */
@RunWith(RobolectricTestRunner.class)
public class RateUsHelperTest {

    @Test
    public void finishingTheFirstPictureAgainAsksForNoSecondRating() throws Exception {
        ((App) RuntimeEnvironment.getApplication()).markExiting(); // as after the splash screen
        String id = "000000000000000000000001";
        RateUsHelper.checkAndRecordFinish(id); // as the finish page does
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().gotoTab(3);
        main.pause().resume();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        RateUsHelper.checkAndRecordFinish(id);
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
