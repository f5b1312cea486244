/*
 * Writes a solid green PNG into the cache directory and loads it through ImageLoader into an
 * ImageView, then checks the decoded pixel. Before loading, it checks that the app's model loader
 * for ImageModel is in Glide's registry. Glide decodes on its own threads and posts the result to
 * the main looper, so the test polls while idling that looper.
 */
package com.minovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovex.glide.ImageModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @After
    public void tearDown() {
        // Resets Glide's singleton so each test builds its own instance and registry.
        Glide.tearDown();
    }

    @Test
    public void loadsLocalFileIntoImageViewThroughAppModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "green.png");
        // A 50 by 40 bitmap filled green, written losslessly as PNG.
        Bitmap source = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView imageView = new ImageView(app);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(50, 40));
        // Gives the view a size and a layout, since Glide waits for its target's size before it
        // loads.
        imageView.layout(0, 0, 50, 40);

        // GlideRegistrar's loader for ImageModel is in Glide's registry.
        assertFalse(ImageLoader.get(app).getRegistry().getModelLoaders(new ImageModel()).isEmpty());
        // Both caches are skipped, so the bitmap has to come from decoding the file.
        ImageLoader.with(app).asBitmap().load(file).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);

        // Polls for up to 10 seconds. Each round idles the main looper so results posted there are
        // delivered, then sleeps 20 ms so the background decode can run.
        long end = System.currentTimeMillis() + 10000;
        while (imageView.getDrawable() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(imageView.getDrawable());
        Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // (25, 20) is the middle of the 50 by 40 image.
        assertEquals(Color.GREEN, shown.getPixel(25, 20));
    }
}
