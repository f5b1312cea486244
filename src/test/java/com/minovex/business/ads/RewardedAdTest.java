/*
 * Checks that RewardedAd reports one result for each close of its placement. The result is true
 * only when a reward event came after the show and before the close. One test loads and shows an
 * ad through the SDK; the other drives the ADGroupSet's task events by hand, with no load.
 */
package com.minovex.business.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.ADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.SendADEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The reward gate: a rewarded ad grants only when the reward event comes before its close. */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    /**
     * One rewarded placement, reward01, with one admob task.
     */
    private static final String CONFIG = "{\"placements\":[{\"id\":\"reward01\",\"adType\":\"reward\","
            + "\"tasks\":[{\"adUnitId\":\"unit-r\",\"adUnitPlatform\":\"admob\"}]}]}";
    /**
     * The result of each reward callback, in the order they arrive.
     */
    private final List<Boolean> results = new ArrayList<>();
    private ADGroupSet set;
    private RewardedAd ad;

    @Before
    public void setUp() {
        AdSdkManager.setEventListener(new SendADEventListener() {
            public void sendEvent(String name, Bundle params) { }
            public void setUserProperties(String name, String value) { }
        });
        AdSdkManager.getInstance().initWithConfig(RuntimeEnvironment.getApplication(), CONFIG);
        set = (ADGroupSet) AdSdkManager.getInstance().getAdGroupSet("reward01");
        ad = new RewardedAd("reward01");
        // Records every result; bindNotify then connects the ad to the placement's events.
        ad.rewardListener = (platform, rewarded) -> results.add(rewarded);
        ad.bindNotify();
    }

    @After
    public void tearDown() {
        RewardedAd.closeRewarded("reward01");
        AdSdkManager.getInstance().release();
    }

    @Test
    public void shownAdThatRewardsThenClosesGrants() {
        set.StartRequest();
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // showAd returns true once the loaded ad is shown. Idling the looper lets its events
        // arrive, and exactly one callback, a grant, is expected.
        assertTrue(ad.showAd(activity));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(true), results);
    }

    @Test
    public void closeBeforeRewardDoesNotGrant() {
        // The sequence is shown then closed with no reward, then a reward after that close, then a
        // second show and close. Each close gives one false result, so a late reward is not
        // carried over to the next show.
        set.onTaskShown("unit-r");
        set.onTaskClicked("unit-r"); // the close event
        set.reportTaskEvent("unit-r", null, "reward");
        set.onTaskShown("unit-r");
        set.onTaskClicked("unit-r");

        assertEquals(Arrays.asList(false, false), results);
    }
}
