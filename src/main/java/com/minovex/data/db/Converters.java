package com.minovex.data.db;

import com.google.gson.Gson;

/**
 * Room type converters for the columns stored in another form than the entity holds them.
 */
public class Converters {
    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean intToBoolean(int value) {
        return value == 1;
    }

    /**
     * A string array is stored as one JSON array text; null stays null.
     */
    public static String fromStringArray(String[] value) {
        return value == null ? null : new Gson().toJson(value);
    }
}
