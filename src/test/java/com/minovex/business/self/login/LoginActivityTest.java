/*
 * Signs in with Google against a stub game server with an empty data folder, then signs out and
 * signs in again. signIn clicks the Google button, runs the SignInHubActivity with the intent that
 * was started for a result, and hands its result back to the login screen. It then waits for the
 * login screen to finish and returns its result code. The first sign-in must create a user and
 * record a sync time. After signOutAll clears the user, a second sign-in must return the same user
 * id.
 */
package com.minovex.business.self.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.coloringgame.artdesgin.R;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.minovex.App;
import com.minovex.cloud.user.UserManager;
import com.minovex.stubserver.GameServer;
import com.minovex.data.category.ServerRepositoryTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;

/** Sign-in job: Google stand-in, Firebase, the server's sign_in and sync; then sign-out of all. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Returns the login screen's result code once it finishes; if it never finishes within about
     * 400 rounds of 25 ms, the code read is whatever the shadow holds at that point.
     */
    private static int signIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.cvGoogle).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, asked.intent).setup().get();
        // Delivers the hub's own result code and intent, so the login screen handles them as it
        // would a real Google reply.
        shadowOf(login).receiveResult(asked.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        for (int i = 0; i < 400 && !login.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(login).getResultCode();
    }

    @Test
    public void signsInSyncsAndSignsOut() throws Exception {
        // An empty temporary folder, so the server starts with no stored data, and the first
        // sign-in counts as a new user.
        GameServer server = ServerRepositoryTest.startServer(Files.createTempDirectory("locald").toFile());
        try {
            ((App) RuntimeEnvironment.getApplication()).markExiting();
            assertEquals(LoginActivity.RESULT_OK_NEW_USER, signIn());
            String user = UserManager.getUserId();
            assertNotNull(user);
            assertTrue(UserManager.getLastSyncTime() > 0); // the first sign-in uploaded the local data

            // Signs out of every provider; the user id must then be null.
            LoginSignOut.signOutAll();
            assertNull(UserManager.getUserId());
            assertEquals(LoginActivity.RESULT_OK_NEW_USER, signIn()); // synced down what the server holds
            assertEquals(user, UserManager.getUserId());
        } finally {
            server.stop();
        }
    }
}
