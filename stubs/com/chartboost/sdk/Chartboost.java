// Stand-in for the Chartboost SDK (platform not turned on by the app's config: compile-only, serves no ads).
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {
    private static ChartboostDelegate delegate;
    public static void setDelegate(ChartboostDelegate chartboostDelegate) { delegate = chartboostDelegate; }
    public static void startWithAppId(Activity activity, String appId, String appSignature) { }
    public static void onStart(Activity activity) { }
    public static boolean hasInterstitial(String location) { return false; }
    public static boolean hasRewardedVideo(String location) { return false; }
    public static void cacheInterstitial(String location) { }
    public static void cacheRewardedVideo(String location) { }
    public static void showInterstitial(String location) { }
    public static void showRewardedVideo(String location) { }
}
