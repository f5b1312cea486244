/*
 * Parses a pipe-separated list of four-number, comma-separated entries into a map keyed by the
 * first number. A later entry replaces an earlier one with the same key, empty input gives an
 * empty map, and a non-number throws NumberFormatException.
 */
package com.minovex.codec.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minovex.color.fill.model.CenterCell;

import org.junit.Test;

import java.util.HashMap;

/** The label centres of a picture, as its entity stores them, become one cell per area id. */
public class ColorRegionParserTest {

    @Test
    public void parsesEachAreaAndKeepsTheLastOfARepeatedId() {
        // Area 3 appears twice, so the second entry (11, 21, 6) must win, leaving two keys: 3 and
        // 7.
        HashMap<Integer, CenterCell> cells = ColorRegionParser.parseRegions("3,10,20,5|7,1,2,9|3,11,21,6");
        assertEquals(2, cells.size());
        assertEquals(11, cells.get(3).posX);
        assertEquals(21, cells.get(3).posY);
        assertEquals(6, cells.get(3).size);
        assertEquals(9, cells.get(7).size);
        assertTrue(ColorRegionParser.parseRegions("").isEmpty());
    }

    @Test(expected = NumberFormatException.class)
    public void refusesANonNumber() {
        ColorRegionParser.parseRegions("3,x,20,5");
    }
}
