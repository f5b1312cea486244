/*
 * Opens the home screen against a stub game server serving the local asset data and taps the news
 * tab. The news dot must be visible before the tap. The test then polls until the NewsFragment's
 * list has rows. It finally checks the current page, the first row's title from the served data,
 * and that the dot is gone.
 */
package com.minovex.business.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.business.main.MainActivity;
import com.minovex.stubserver.GameServer;
import com.minovex.data.category.ServerRepositoryTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The home screen's news tab lists the news the server sends and clears the news dot. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    private GameServer server;

    /**
     * The server is started inside the test, so it can still be null here if the test failed
     * before it started.
     */
    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
    }

    @Test
    public void newsTabListsServerNewsAndClearsDot() throws Exception {
        // Serves the news from the app's local asset folder, whose first item carries the title
        // checked below.
        server = ServerRepositoryTest.startServer(new File("src/main/assets/locald"));
        ((App) RuntimeEnvironment.getApplication()).markExiting();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View newsTab = activity.findViewById(R.id.item_2);
        View dot = newsTab.findViewById(R.id.icon_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());

        // A real down and up touch at (1,1), both stamped from the current uptime, with the up 10
        // ms after the down.
        long t = SystemClock.uptimeMillis();
        newsTab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        newsTab.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        RecyclerView list = null;
        // Up to 100 rounds of 50 ms. The fragment is searched again each round because it may not
        // be attached yet, and the loop ends once its list has children.
        for (int i = 0; i < 100 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof NewsFragment) list = f.getView().findViewById(R.id.recyclerView);
            }
        }
        // Page index 2 is the news tab.
        assertEquals(2, activity.getCurrentPage());
        assertTrue(list.isShown());
        TextView title = list.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("New pictures", title.getText().toString());
        assertEquals(View.GONE, dot.getVisibility());
    }
}
