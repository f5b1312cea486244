/*
 * Checks config JSON from the server or the disk cache and parses plain JSON from assets.
 * parseConfig expects an outer object whose "data" field holds "configVersion" and an inner "data"
 * object. It returns that middle object only when the version is a positive integer and the inner
 * data exists; every other case returns null and logs a load-config result. parseJson only parses
 * and returns null on bad syntax.
 */
package com.minovex.abtest.util;

import android.text.TextUtils;

import com.minovex.analytics.Analytics;
import com.minovex.analytics.LaunchAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    /**
     * 对http返回结果进行基本的校验
     */
    public static JSONObject parseConfig(String raw) {
        JSONObject parsedConfig = null;

        try {
            // A missing outer "data" leaves raw2 null, so the next line throws; the catch logs
            // data_error.
            JSONObject raw2 = new JSONObject(raw).optJSONObject("data");

            JSONObject config = raw2.optJSONObject("data");

            String version = raw2.optString("configVersion");
            if (TextUtils.isEmpty(version)) {
                //无版本号
                Analytics.UserStatusEvents.logLoadConfig("data_error");
                LaunchAnalytics.setLoadConfig("data_error");
                return null;
            }
            // A non-numeric version such as "v2" throws NumberFormatException, which the catch
            // handles.
            int versionCode = Integer.parseInt(version);
            // Version 0 is logged as success but still returns null, so callers treat it as no
            // usable config.
            if (versionCode == 0) {
                LaunchAnalytics.setLoadConfig("success");
                return null;
            }
            if (versionCode < 0) {
                //版本号无效
                Analytics.UserStatusEvents.logLoadConfig("data_error");
                LaunchAnalytics.setLoadConfig("data_error");
                return null;
            }
            if (config == null) {
                //为null
                Analytics.UserStatusEvents.logLoadConfig("data_error");
                LaunchAnalytics.setLoadConfig("data_error");
                return null;
            }
            parsedConfig = raw2;
        } catch (Exception e) {
            Analytics.UserStatusEvents.logLoadConfig("data_error");
            LaunchAnalytics.setLoadConfig("data_error");
        }
        return parsedConfig;
    }

    public static JSONObject parseJson(String raw) {
        try {
            return new JSONObject(raw);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
