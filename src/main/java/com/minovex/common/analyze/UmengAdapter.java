/*
 * Sends analytics events to Umeng. init configures the SDK with logging off, phone device type and
 * automatic page collection. The three public log methods map the router's category, event, label
 * and value onto MobclickAgent calls. All log calls use the context held by AnalyzeTracker, so
 * they depend on AnalyzeTracker.init having run.
 */
package com.minovex.common.analyze;

import android.app.Application;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

class UmengAdapter {

    public static void init(Application application) {
        UMConfigure.setLogEnabled(false);

        UMConfigure.init(application, "YOUR_UMENG_APP_KEY",
                "", UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    public static void logEvent(String category, String event) {
        doLogEvent(category, event);
    }

    public static void logEventWithLabel(String category, String event, String label) {
        // An empty or null label falls back to the event name, so ("shop","open","") sends "shop"
        // with {"open":"open"}.
        doLogEventObject(category, event,
                TextUtils.isEmpty(label) ? event : label);
    }

    public static void logEventWithValue(String category, String event, long value) {
        // The cast keeps only the low 32 bits, so 4294967297L becomes 1.
        doLogEventValue(category, event, (int) value);
    }


    private static void doLogEvent(String event, String label) {
        MobclickAgent.onEvent(AnalyzeTracker.getContext(), event, label);
    }

    private static void doLogEventObject(String event, String key, String value) {
        Map<String, Object> color = new HashMap<>();
        color.put(key, value);
        MobclickAgent.onEventObject(AnalyzeTracker.getContext(), event, color);
    }

    private static void doLogEventValue(String event, String key, int value) {
        HashMap<String, String> color = new HashMap<>();
        // The value is sent twice: as a string parameter keyed by event and as the numeric
        // counter. ("level","score",42) sends "level" with {"score":"42"} and 42.
        color.put(key, "" + value);
        MobclickAgent.onEventValue(AnalyzeTracker.getContext(), event, color, value);
    }
}
