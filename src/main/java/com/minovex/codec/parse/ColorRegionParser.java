/*
 * Parses the region text "id,x,y,size|..." into a map from region id to a CenterCell built from x,
 * y and size.
 */
package com.minovex.codec.parse;

import android.text.TextUtils;

import com.minovex.color.fill.model.CenterCell;

import java.util.HashMap;

public class ColorRegionParser {

    public static HashMap<Integer, CenterCell> parseRegions(String regionCode) {
        if (TextUtils.isEmpty(regionCode)) return new HashMap<>();
        String[] eachRegionArr = regionCode.split("\\|");
        HashMap<Integer, CenterCell> result = new HashMap<>();

        for (String d : eachRegionArr) {
            // The example "7,10,20,5" maps key 7 to CenterCell(10, 20, 5). Fields beyond the
            // fourth are ignored, and fewer than four throw ArrayIndexOutOfBoundsException.
            String[] elements = d.split(",");
            int id = Integer.valueOf(elements[0]);
            int x = Integer.valueOf(elements[1]);
            int y = Integer.valueOf(elements[2]);
            int size = Integer.valueOf(elements[3]);
            CenterCell r = new CenterCell(x, y, size);
            // When an id repeats, the later segment replaces the earlier one.
            result.put(id, r);
        }

        return result;
    }
}
