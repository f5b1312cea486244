// Stand-in for Umeng common SDK (the served com.umeng.umsdk:common jar fails JVM bytecode verification under Robolectric): records the configuration, sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1, DEVICE_TYPE_BOX = 2;
    private static boolean logEnabled;
    private static String appKey, channel;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
    }
}
