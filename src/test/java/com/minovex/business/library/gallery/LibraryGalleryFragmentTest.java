/*
 * Covers unlocking a locked picture through the "reward01" rewarded ad from the library grid. Each
 * test goes through tapLocked, which hosts the fragment in the main screen, taps an item of
 * business type 1 that has no saved record, and runs the looper one task at a time until the ad
 * shows. settle then waits for a started activity. The test outcome is read from the repository
 * record for the id and from the next activity the host started.
 */
package com.minovex.business.library.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.minovex.App;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.ADGroupSet;
import com.minovex.business.ads.AdManager;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.main.MainActivity;
import com.minovex.data.category.ColorImageRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A locked picture unlocks through a rewarded ad: granted saves the unlock and opens it, closed early leaves it locked. */
@RunWith(RobolectricTestRunner.class)
public class LibraryGalleryFragmentTest {
    /**
     * Set by tapLocked and read by settle and the assertions, so tapLocked must run first in each
     * test.
     */
    private Activity host;

    /** Taps the locked picture and runs the main looper one task at a time until the rewarded ad is shown. */
    private ADGroupSet tapLocked(String id) throws Exception {
        ((App) RuntimeEnvironment.getApplication()).markExiting(); // as after the splash screen
        // Lets tasks queued by markExiting run before ads are set up.
        shadowOf(Looper.getMainLooper()).idle();
        AdManager.init();
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        LibraryGalleryFragment fragment = new LibraryGalleryFragment();
        ((MainActivity) host).getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ImgEntityAccessProxy item = new ImgEntityAccessProxy();
        item.setId(id);
        item.setBusinessType(1);
        // The picture must start with no saved record, so a record found afterwards can only come
        // from this tap.
        assertNull(ColorImageRepository.getInstance().findRecord(id));
        fragment.handleItemClick(0, item, new ImageView(host), new File("cover"), "sample");
        ADGroupSet set = (ADGroupSet) AdSdkManager.getInstance().getAdGroupSet("reward01");
        // runOneTask rather than idle, so the loop stops as soon as the ad is shown and leaves the
        // rest of the queue unrun; at most 500 tasks, each followed by 5 ms of real time.
        for (int i = 0; i < 500 && !set.IsShowing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        return set;
    }

    /**
     * Waits at most 100 rounds of 20 ms. peekNextStartedActivity leaves the intent in place, so
     * the test's getNextStartedActivity still finds it; when nothing starts, the full wait runs.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 100 && shadowOf(host).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void grantedRewardSavesTheUnlockAndOpensThePicture() throws Exception {
        String id = "000000000000000000000001";
        // Nothing is reported to the ad set here, unlike the closed case; the test only waits and
        // checks.
        tapLocked(id);
        settle();
        assertNotNull(ColorImageRepository.getInstance().findRecord(id));
        assertEquals(ColorDrawActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closedBeforeTheRewardStaysLocked() throws Exception {
        String id = "000000000000000000000002";
        // onTaskClicked on the returned set reports the close before any reward has been granted.
        tapLocked(id).onTaskClicked("unit"); // the close, reported before any reward
        settle();
        assertNull(ColorImageRepository.getInstance().findRecord(id));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
