/*
 * Cuts a string to at most length characters and passes null through; "abcdef" with 4 gives
 * "abcd".
 */
package com.minovex.common.util;

public class StringUtils {


    public static String truncate(String str, int length) {
        if (str == null) {
            return null;
        }
        if (str.length() < length) {
            return str;
        } else {
            return str.substring(0, length);
        }
    }
}
