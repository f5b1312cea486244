/*
 * Null-tolerant readers for org.json objects that fall back to a default value for keys that are
 * missing or null.
 */
package com.minovex.adsdk.adsdk_lib.impl.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    public static String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static String getString(JSONObject json, String key, String defValue) {
        // A missing key and a JSON null both give null here, and so return defValue; for example
        // {"a":null} read at "a" gives defValue.
        String value = json.isNull(key) ? null : json.optString(key, null);
        if (value != null) {
            value = toStringOrNull(value);
            if (value == null) {
                return defValue;
            }

            // Each pair of backslashes becomes one, and a backslash in front of a double quote is
            // removed.
            value = value.replace("\\\\", "\\").replace("\\\"", "\"");
        } else {
            value = defValue;
        }
        return value;
    }

    public static String toStringOrNull(Object value) {
        if (value instanceof String) {
            return (String) value;
        } else if (value != null) {
            String result = String.valueOf(value);
            // A non-String value whose text is "null" is treated as missing.
            if (result != null && result.equals("null")) {
                return null;
            }
            return result;
        } else {
            return null;
        }
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        // optInt converts numbers and numeric strings; a missing or non-numeric value gives
        // defValue.
        return json.optInt(key, defValue);
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json.optJSONArray(key);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defValue) {
        return json.optBoolean(key, defValue);
    }
}
