/*
 * Runs the app's launcher screen against a stub server serving the local asset data and returns
 * the first activity it starts. A plain launch must open the home screen. A coloring deep link
 * must open DeeplinkJumpActivity and leave the link's id stored in DeeplinkManager under the
 * "coloring" type. launch alternates real sleeps with fake looper time, so work done off the main
 * thread and delayed main-thread steps can both finish.
 */
package com.minovex.business.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.minovex.business.library.bonus.DeeplinkManager;
import com.minovex.business.main.MainActivity;
import com.minovex.stubserver.GameServer;
import com.minovex.data.category.ServerRepositoryTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** Launch path with the app's own App: the launcher screen fetches the A/B config and opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // The same asset folder the news test serves, here answering the A/B config request.
        server = ServerRepositoryTest.startServer(new File("src/main/assets/locald"));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void launcherOpensMainActivity() throws Exception {
        // A null URI gives an ACTION_VIEW intent with no data, that is, a plain launch.
        Intent next = launch(null);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void coloringLinkIsStoredAndRelayed() throws Exception {
        Intent next = launch(Uri.parse("cdlxpbn://paint.bynumber?linktype=coloring&id=5bbf251ba28896000192b651"));
        assertEquals(DeeplinkJumpActivity.class.getName(), next.getComponent().getClassName());
        // getDataIfMatches("coloring") must return the stored link, and its coloring field holds
        // the id from the URI.
        assertEquals("5bbf251ba28896000192b651", DeeplinkManager.getInstance().getDataIfMatches("coloring").getColoring());
    }

    /**
     * Each of up to 200 rounds sleeps 25 ms of real time, then advances the main looper by 100 ms
     * of fake time; it returns null when nothing started, which the callers' assertions catch.
     */
    private Intent launch(Uri uri) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}
