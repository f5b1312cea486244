package com.minovex.business.color.draw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.minovex.App;
import com.minovex.service.DrawService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What the colouring-screen tests share: the app as the splash screen leaves it, and drawing a screen until a condition holds. */
final class ColorScreens {
    private ColorScreens() {
    }

    /** Marks the splash screen as passed and lets the colouring screen bind its DrawService. */
    static Application afterSplash() {
        Application app = RuntimeEnvironment.getApplication();
        ((App) app).markExiting();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DrawService.class),
                Robolectric.setupService(DrawService.class).onBind(null));
        return app;
    }

    /** Lets the main looper and the background tasks run, and draws the screen (tiles load on draw), for at most the given rounds until the condition holds. */
    static void drawUntil(View screen, int rounds, BooleanSupplier done) throws InterruptedException {
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            screen.draw(new Canvas(frame));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
