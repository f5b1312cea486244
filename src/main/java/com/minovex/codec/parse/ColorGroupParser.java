/*
 * Parses the color-group text "ids#hex|ids#hex" into ColorArea objects, where each holds an id set
 * and a color string.
 */
package com.minovex.codec.parse;

import android.text.TextUtils;

import com.minovex.fill.model.ColorArea;

import java.util.HashSet;

public class ColorGroupParser {

    public static ColorArea[] parseColorGroups(String code) {
        if (TextUtils.isEmpty(code)) return new ColorArea[0];
        String[] arr = code.split("\\|");
        // The result has one slot per '|' segment, in input order.
        ColorArea[] result = new ColorArea[arr.length];
        for (int i = 0; i < arr.length; i++) {
            ColorArea area = new ColorArea();
            String[] group = arr[i].split("#");
            // The example "1,2,2#00FF00" gives areas {1,2} and color "#FF00FF00". A segment with
            // no '#' part after it, such as "3#", throws ArrayIndexOutOfBoundsException.
            area.areas = parseIdSet(group[0]);
            area.color = "#FF" + group[1];
            result[i] = area;
        }
        return result;
    }

    private static HashSet<Integer> parseIdSet(String str) {
        // The segment "#123456" splits into an empty id part and "123456", so that area gets an
        // empty set.
        if (TextUtils.isEmpty(str)) return new HashSet<>();
        String[] arr = str.split(",");
        HashSet<Integer> result = new HashSet<>();
        for (int i = 0; i < arr.length; i++) {
            // Duplicate ids collapse in the HashSet. An empty or non-numeric entry, as in "1,,2",
            // throws NumberFormatException to the caller.
            int v = Integer.valueOf(arr[i]);
            result.add(v);
        }
        return result;
    }


}
