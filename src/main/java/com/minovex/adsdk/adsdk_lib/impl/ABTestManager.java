/*
 * Keeps A/B test state in app preferences: the chosen variant name, the A/B version it belongs to,
 * and config name and version values. selectVariant reads a config's ABTest object, picks one key
 * at random weighted by its positive integer value, and stores both that key and the config's
 * ABVersion. updateAbVersion and hasValidAbVersion clear the stored name when the config's version
 * is newer or not positive, so a later selectVariant can pick again. All storage goes through
 * Prefs, so without an app context, reads give defaults and writes are dropped.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.content.Context;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.adsdk.adsdk_lib.impl.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class ABTestManager {

    public static void setAbName(String name) {
        Prefs.putString("adsdk_ab_name", name);
    }

    public static String getAbName(String defaultName) {
        // Checking the key first separates a name that was never set from an empty name; after
        // setAbName("") this returns an empty string rather than the default.
        if(!Prefs.contains("adsdk_ab_name")) {
            return defaultName;
        }

        return Prefs.getString("adsdk_ab_name", defaultName);
    }

    // Picks one name at random, weighted by the matching entry in weights.
    private static String pickWeighted(List<String> names, List<Integer> weights) {
        // Running totals, e.g. weights [3, 1] give [3, 4]; names and weights must line up by
        // index.
        List<Integer> weightSums = new ArrayList<>();
        for(int i = 0, size = weights.size();i < size;i++) {
            int sum = i > 0 ? weightSums.get(i - 1) : 0;
            weightSums.add(weights.get(i) + sum);
        }

        // No weights means no variant, so an empty name is returned.
        if(weightSums.size() == 0) {
            return "";
        }else {
            // rand runs from 0 to the total minus one; with totals [3, 4], values 0 to 2 pick
            // index 0 and 3 picks index 1.
            int rand = new Random(System.currentTimeMillis()).nextInt(weightSums.get(weightSums.size() - 1));
            int index = -1;
            for(int j = 0, size = weightSums.size();j < size;j++) {
                if(rand < weightSums.get(j)) {
                    index = j;
                    break;
                }
            }

            if(index == -1) {
                return "";
            }else {
                return names.get(index);
            }
        }
    }


    public static String selectVariant(JSONObject json) {
        JSONObject abJson = json.optJSONObject("ABTest");
        // Without an ABTest object nothing is stored, not even the version.
        if(abJson == null) {
            return "";
        }

        List<Integer> list = new ArrayList<>();
        List<String> names = new ArrayList<>();

        Iterator<String> it = abJson.keys();

        while(it.hasNext()) {
            String key = it.next();
            int value = JsonUtils.getInt(abJson, key);
            // Keys whose value is zero or negative are skipped, so they can never be picked.
            if(value <= 0) {
                continue;
            }

            names.add(key);
            list.add(value);
        }


        String outName = pickWeighted(names, list);

        // An empty result leaves any stored name untouched, but the version below is still saved.
        if(outName.length() > 0) {
            setAbName(outName);
        }

        int ver = JsonUtils.getInt(json, "ABVersion", 0);
        setAbVersion(ver);
        return outName;
    }


    public static boolean updateAbVersion(JSONObject json) {
        int abVersion = JsonUtils.getInt(json, "ABVersion", 0);
        int curVersion = getAbVersion();
        // A newer config version resets the name and returns false without saving the version, so
        // selectVariant stores it when it picks again. Otherwise the config's version is saved,
        // even when it is lower than the stored one.
        if(curVersion < abVersion) {
            AdLog.logMessage("[abTest]配置文件abVersion版本(" + abVersion + ")高于当前(" + curVersion + "), 重置abTest");
            setAbName("");
            return false;
        }else {
            setAbVersion(abVersion);
        }

        return true;
    }

    public static int getAbVersion() {
        return Prefs.getInt("adsdk_ab_version", 0);
    }

    private static void setAbVersion(int value) {
        Prefs.putInt("adsdk_ab_version", value);
    }

    public static int getConfigVersion() {
        return Prefs.getInt("adsdk_config_version", 0);
    }

    public static void setConfigVersion(int value) {
        Prefs.putInt("adsdk_config_version", value);
    }

    public static String getConfigName() {
        return Prefs.getString("adsdk_config_name", "");
    }

    public static void setConfigName(String name) {
        Prefs.putString("adsdk_config_name", name);
    }

    /**
     * Reads any key from the same preferences, returning an empty string when the key is absent.
     */
    public static String getConfigValue(String key) {
        return Prefs.getString(key, "");
    }

    public static boolean hasValidAbVersion(JSONObject json) {
        int version = JsonUtils.getInt(json, "ABVersion", 0);
        // A missing ABVersion reads as 0, so it too clears the stored name and returns false.
        if(version <= 0) {
            setAbName("");
            return false;
        }else {
            return true;
        }
    }

    // Preference access that falls back to defaults while no app context is set.
    static class Prefs {


        private static Context getContext() {
            return AdSdkManager.getAppContext();
        }

        public static boolean contains(String key) {
            Context ctx = getContext();
            // Without an app context, every key is reported as absent.
            if(ctx == null) {
                return false;
            }else {
                return PrefsUtil.contains2(ctx, key);
            }
        }

        public static int getInt(String key, int def) {
            if(getContext() == null) {
                return def;
            }else {
                return PrefsUtil.getInt2(AdSdkManager.getAppContext(), key, def);
            }
        }

        public static void putInt(String key, int value) {
            if(getContext() == null) {
                return;
            }else {
                PrefsUtil.putInt2(AdSdkManager.getAppContext(), key, value);
            }
        }

        public static void putString(String key, String value) {
            if(getContext() == null) {
                return;
            }else {
                PrefsUtil.putString2(AdSdkManager.getAppContext(), key, value);
            }
        }

        public static String getString(String key, String def) {
            if(getContext() == null) {
                return def;
            }else {
                return PrefsUtil.getString2(AdSdkManager.getAppContext(), key, def);
            }
        }

    }

}
