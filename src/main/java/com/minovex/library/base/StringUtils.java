package com.minovex.library.base;

public class StringUtils {

    /**
     * True for null or zero length.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
