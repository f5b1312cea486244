/*
 * Checks that getColorAt returns the index where PNG or JPEG data starts in a byte array. Data
 * with neither signature yields 0, the same as data that starts at the beginning.
 */
package com.minovex.color.fill.filler;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plain image bytes of a "colored" file start after any prefix. */
@RunWith(RobolectricTestRunner.class)
public class FillColorFillerNTest {
    @Test
    public void findsWhereThePngOrJpegStarts() {
        // Two prefix bytes come before the PNG signature, so the start index is 2.
        byte[] png = {'x', 'y', (byte) 0x89, 'P', 'N', 'G', 13, 10};
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0};
        assertEquals(2, FillColorFillerN.create(false, null).getColorAt(png, png.length));
        assertEquals(0, FillColorFillerN.create(false, null).getColorAt(jpeg, jpeg.length));
        // Five bytes with no PNG or JPEG signature still give 0.
        assertEquals(0, FillColorFillerN.create(false, null).getColorAt(new byte[]{1, 2, 3, 4, 5}, 5));
    }
}
