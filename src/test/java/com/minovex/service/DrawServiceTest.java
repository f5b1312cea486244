package com.minovex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.minovex.color.fill.IDrawService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The PDF line art of a sample picture, rendered by the draw service for the tiles. */
@RunWith(RobolectricTestRunner.class)
public class DrawServiceTest {
    @Test
    public void rendersTheSamplePdfAsTransparentLinesAtScale() throws Exception {
        IDrawService service = IDrawService.Stub.asInterface(
                Robolectric.setupService(DrawService.class).onBind(null));
        String pdf = new File("src/main/assets/locald/5bbf251ba28896000192b651/pdf").getAbsolutePath();
        assertTrue(service.applyColor(pdf, 4));
        assertEquals(256, service.getStatus());
        assertEquals(256, service.getSize());
        Bitmap page = service.getBitmap(256, 256);
        assertEquals(Color.BLACK, page.getPixel(128, 40));
        assertEquals(0, Color.alpha(page.getPixel(40, 40)));
        // source pixels are points x 4: the tile at (480, 0) holds the middle line x = 128 pt at 32
        Bitmap tile = service.getRegionBitmap(new Rect(480, 0, 544, 64), 1);
        assertEquals(64, tile.getWidth());
        assertEquals(Color.BLACK, tile.getPixel(32, 48));
        assertEquals(0, Color.alpha(tile.getPixel(5, 48)));
        assertTrue(!service.applyColor("/missing.pdf", 4));
        assertNull(service.getBitmap(10, 10));
    }
}
