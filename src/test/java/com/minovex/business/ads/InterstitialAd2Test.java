/*
 * Sets up the ad SDK with a single interstitial placement and loads it. It then checks that
 * InterstitialAd2 refuses to show the ad right after the frequency limiter has recorded a show,
 * while the placement still reports an ad it could show.
 */
package com.minovex.business.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.SendADEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An interstitial is not shown while the frequency limit says no, though one is loaded. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAd2Test {
    /**
     * One interstitial placement, inter01, with one admob task.
     */
    private static final String CONFIG = "{\"placements\":[{\"id\":\"inter01\",\"adType\":\"interstitial\","
            + "\"tasks\":[{\"adUnitId\":\"unit-i\",\"adUnitPlatform\":\"admob\"}]}]}";
    private IADGroupSet set;
    private Activity activity;

    @Before
    public void setUp() {
        // A listener that drops analytics events is set before the SDK is initialised.
        AdSdkManager.setEventListener(new SendADEventListener() {
            public void sendEvent(String name, Bundle params) { }
            public void setUserProperties(String name, String value) { }
        });
        AdSdkManager.getInstance().initWithConfig(RuntimeEnvironment.getApplication(), CONFIG);
        set = AdSdkManager.getInstance().getAdGroupSet("inter01");
        // Starts the request and runs the main looper so the load completes before the activity is
        // built.
        set.StartRequest();
        shadowOf(Looper.getMainLooper()).idle();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Closes any interstitial and releases the SDK so the next test can initialise it again.
        InterstitialAd2.closeInterstitial("inter01");
        AdSdkManager.getInstance().release();
    }

    @Test
    public void notShownWithinTheInterval() {
        // Records a show now, so the limiter's interval starts at this moment.
        InterFrequencyLimiter.getInstance().markShown();

        // showInterstitial returns false and nothing is showing, yet IsCanShowAD stays true, so
        // the refusal comes from the limiter and not from a missing ad.
        assertFalse(InterstitialAd2.showInterstitial(activity, "inter01", "test", null));
        assertFalse(set.IsShowing());
        assertTrue(set.IsCanShowAD());
    }
}
