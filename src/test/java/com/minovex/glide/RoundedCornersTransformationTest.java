/*
 * Transforms an opaque red 100×80 bitmap with RoundedCornersTransformation(20, 0) and checks the
 * output's size and pixels. Corner pixels must be fully transparent, while the centre and the
 * middle of the top edge must stay red.
 */
package com.minovex.glide;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundedCornersTransformationTest {

    @Test
    public void roundsCornersAndKeepsTheCentre() {
        Bitmap source = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);

        // BitmapPoolAdapter holds no bitmaps, so the transformation must allocate its own output.
        Bitmap out = new RoundedCornersTransformation(20, 0).transform(new BitmapPoolAdapter(), source, 100, 80);

        assertEquals(100, out.getWidth());
        assertEquals(80, out.getHeight());
        // (1, 1) and (98, 78) lie inside the rounded-off top-left and bottom-right corners.
        assertEquals(0, Color.alpha(out.getPixel(1, 1)));
        assertEquals(0, Color.alpha(out.getPixel(98, 78)));
        assertEquals(Color.RED, out.getPixel(50, 40));
        // Along the edges, away from the corners, the picture reaches the border.
        assertEquals(Color.RED, out.getPixel(50, 0));
    }
}
