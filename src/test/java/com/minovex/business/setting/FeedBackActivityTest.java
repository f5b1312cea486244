/*
 * Types feedback with surrounding spaces on the feedback screen and taps Submit against a stub
 * server on an empty temporary folder. The test then polls the server's received feedback list for
 * up to 5 seconds. The first body must hold the trimmed, URL-encoded text followed by another
 * field, plus the app's package, and the screen must be finishing.
 */
package com.minovex.business.setting;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.stubserver.GameServer;
import com.minovex.data.category.ServerRepositoryTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

/** Feedback typed on the feedback screen is posted to the server when Submit is tapped. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // Started before markExiting, so the server is up before any screen is built.
        server = ServerRepositoryTest.startServer(Files.createTempDirectory("locald").toFile());
        ((App) RuntimeEnvironment.getApplication()).markExiting();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void submitPostsFeedbackToServer() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_feedback)).setText("  Colours too dark  ");
        activity.findViewById(R.id.tv_submit).performClick();

        // Real-time polling, 100 rounds of 50 ms, because the post happens off the main looper.
        for (int i = 0; i < 100 && server.feedback.isEmpty(); i++) Thread.sleep(50);
        // An empty body when nothing arrived, so the assertion fails with a readable message
        // instead of an index error.
        String body = server.feedback.isEmpty() ? "" : server.feedback.get(0);
        assertTrue(body, body.contains("feedback=Colours%20too%20dark&"));
        assertTrue(body, body.contains("app=com.coloringgame.artdesgin"));
        assertTrue(activity.isFinishing());
    }
}
