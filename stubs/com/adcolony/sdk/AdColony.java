// Stand-in for the AdColony SDK (platform not turned on by the app's config: compile-only, serves no ads).
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    public static boolean configure(Activity activity, String appId, String... zoneIds) { return true; }
    public static boolean addCustomMessageListener(AdColonyCustomMessageListener listener, String type) { return true; }
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) { return false; }
    public static boolean removeRewardListener() { return true; }
    public static boolean setRewardListener(AdColonyRewardListener listener) { return true; }
}
