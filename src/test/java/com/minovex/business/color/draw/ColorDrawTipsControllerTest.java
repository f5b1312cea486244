/*
 * Checks the colouring screen's tip controller and the DelayedRunner it relies on, using a bare
 * activity and plain views rather than the full colouring screen. The controller is wired to a
 * TipsView and reports through a TipActionListener, which the test turns into a list of event
 * strings. One free tip is stored first, and three taps then walk through the refused, spending
 * and empty-while-offline cases in that order, each depending on the tip count the previous tap
 * left. A separate test schedules a runner twice and lets fake time pass.
 */
package com.minovex.business.color.draw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.minovex.business.color.tips.TipsView;
import com.minovex.business.pay.TipManager;
import com.minovex.library.base.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorDrawTipsControllerTest {
    @Test
    public void aTapSpendsATipUnlessRefusedAndWithNoneLeftOfflineReportsTheNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TipsView tipsView = new TipsView(activity);
        ColorDrawTipsController controller = new ColorDrawTipsController(activity, new View(activity), tipsView, new RelativeLayout(activity));
        List<String> events = new ArrayList<>();
        // A one-element array, so the lambda passed to setup can read a value the test changes
        // later; while it holds true, a tap spends nothing and records no event.
        boolean[] refuse = {true};
        // Exactly one tip to start with, so the second tap empties the stock and the third finds
        // none.
        PrefsUtils.putInt("free_tip_count", 1);
        controller.setup(new ColorDrawTipsController.TipActionListener() {
            @Override public void tipSuccessAction() { events.add("tip"); }
            @Override public void tipFailedAction(int code) { events.add("failed " + code); }
        }, () -> refuse[0]);

        // Refused tap: the count stays at 1.
        tipsView.performClick();
        assertEquals(1, TipManager.getTotalTipCount());
        refuse[0] = false;
        tipsView.performClick();
        assertEquals(0, TipManager.getTotalTipCount());
        // With no active network, the third tap, with zero tips left, ends in tipFailedAction with
        // code 5, which gives the list its second entry.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tipsView.performClick();
        assertEquals("[tip, failed 5]", events.toString());
        controller.onDestroy();
    }

    @Test
    public void schedulingTwiceRunsTheTaskOnce() {
        int[] runs = {0};
        // The task only bumps a counter, so the count of runs shows how many of the scheduled
        // calls fired after the 100 ms delay.
        DelayedRunner runner = new DelayedRunner(new Handler(Looper.getMainLooper()), () -> runs[0]++, 100);
        runner.schedule();
        runner.schedule();
        // 300 ms of looper time is well past the 100 ms delay, so a second queued run would have
        // had time to fire as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, runs[0]);
    }
}
