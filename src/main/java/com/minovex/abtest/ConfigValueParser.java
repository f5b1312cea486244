package com.minovex.abtest;

import android.content.Context;
import android.text.TextUtils;

import com.minovex.abtest.model.AbTestState;
import com.minovex.abtest.util.ConfigParser;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.library.base.GsonUtil;

import org.json.JSONObject;

/**
 * Parsing logic for AB-test config values.
 */
class ConfigValueParser {

    // ---------- String values ----------

    /** Get a raw string value from settings; optionally fall back to local asset config. */
    String getStringValue(Context context, AbTestState state, String key, boolean fallbackToAsset) {
        // An empty settings value with fallback enabled reads the asset config. The result is
        // still "" if the asset lacks the key too.
        String value = state.getConfigParam(key, "");
        if (TextUtils.isEmpty(value) && fallbackToAsset) {
            String rawJson = state.readAssetConfig(context);
            value = getJsonConfigString(rawJson, key, "");
        }
        return value;
    }

    // ---------- Group (a/b/c -> int) values ----------

    /** Parse an a/b/c group config value, falling back to the asset config; default 0. */
    int getGroupValue(Context context, AbTestState state, String key) {
        // -1 means unparseable. Settings are tried first, then the asset, then 0. A missing key
        // and "a" therefore both end up as 0.
        String str = state.getConfigParam(key, "");
        int value = parseGroupValue(str);
        if (value == -1) {
            String rawJson = state.readAssetConfig(context);
            str = getJsonConfigString(rawJson, key, "");
            value = parseGroupValue(str);
        }
        if (value == -1) {
            value = 0;
        }
        return value;
    }

    /** Parse an int config value; returns defaultValue on failure. */
    int getIntValue(Context context, AbTestState state, String key, int defaultValue) {
        // No asset fallback here. For example, "b" gives 1, "7" gives 7, and "x" or an empty
        // string gives defaultValue.
        String str = state.getConfigParam(key, "");
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        int value = parseGroupValue(str);
        if (value == -1) {
            value = defaultValue;
        }
        return value;
    }

    // ---------- JSON (local file) variants ----------

    /** Parse a config value from a local JSONObject. */
    int getGroupValueFromJson(JSONObject config, String key) {
        // optString returns "" for a missing key, which parses to -1 and then becomes 0.
        String str = config.optString(key);
        int value = parseGroupValue(str);
        if (value == -1) {
            value = 0;
        }
        return value;
    }

    /** Parse an int config value from a local JSONObject. */
    int getIntValueFromJson(JSONObject config, String key, int defaultValue) {
        String str = config.optString(key);
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        int value = parseGroupValue(str);
        if (value == -1) {
            value = defaultValue;
        }
        return value;
    }

    /** Get a raw string from a local JSONObject. */
    String getRawStringFromJson(JSONObject config, String key) {
        return config.optString(key);
    }

    // ---------- ShowUpdateBean parsing ----------

    ABTestScheme.ShowUpdateBean[] getShowUpdates(AbTestState state, String key) {
        // Returns null when the key is absent or when Gson cannot parse the value.
        String jsonString = state.getConfigParam(key, "");
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        return parseShowUpdates(jsonString, key);
    }

    ABTestScheme.ShowUpdateBean[] getShowUpdatesFromJson(JSONObject config, String key) {
        String jsonString = getRawStringFromJson(config, key);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        return parseShowUpdates(jsonString, key);
    }

    private ABTestScheme.ShowUpdateBean[] parseShowUpdates(String jsonString, String tag) {
        ABTestScheme.ShowUpdateBean[] array;
        try {
            array = GsonUtil.fromJson(jsonString, ABTestScheme.ShowUpdateBean[].class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (array == null) {
            return null;
        }
        return array;
    }

    // ---------- Internal helpers ----------

    /**
     * Parse a string to a group integer (0/1/2) or -1 on failure.
     * Accepts "a"/"b"/"c" (case-insensitive) or numeric strings.
     */
    private int parseGroupValue(String value) {
        // Numeric strings pass through unchanged, e.g. "5" gives 5. A literal "-1" is
        // indistinguishable from a parse failure. A null value fails every match and parseInt, so
        // it also yields -1.
        if ("A".equalsIgnoreCase(value)) {
            return 0;
        } else if ("B".equalsIgnoreCase(value)) {
            return 1;
        } else if ("C".equalsIgnoreCase(value)) {
            return 2;
        } else {
            int key;
            try {
                key = Integer.parseInt(value);
            } catch (Exception e) {
                key = -1;
            }
            return key;
        }
    }

    /**
     * Returns defaultValue when rawJson does not parse to an object.
     */
    private String getJsonConfigString(String rawJson, String name, String defaultValue) {
        JSONObject json = ConfigParser.parseJson(rawJson);
        if (json != null) {
            return JsonUtils.getString(json, name, defaultValue);
        }
        return defaultValue;
    }
}
