// Stand-in for the AppLovin SDK (platform not turned on by the app's config: compile-only, serves no ads).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinAdService adService = new AppLovinAdService();
    public static void initializeSdk(Context context) { getInstance(context); }
    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) { return getInstance(context); }
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }
    public AppLovinAdService getAdService() { return adService; }
}
