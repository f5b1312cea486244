// Stand-in for the IronSource SDK, demand-only API (platform not turned on by the app's config: compile-only, serves no ads).
package com.ironsource.mediationsdk;

import android.app.Activity;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

/**
 * Every body is empty and both readiness checks return false, so no ad shows and no listener
 * fires, while the real SDK loads ads and calls its listeners.
 */
public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }
    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) { }
    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) { }
    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) { }
    public static void loadISDemandOnlyInterstitial(String instanceId) { }
    public static boolean isISDemandOnlyInterstitialReady(String instanceId) { return false; }
    public static void showISDemandOnlyInterstitial(String instanceId) { }
    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) { return false; }
    public static void showISDemandOnlyRewardedVideo(String instanceId) { }
    public static void onResume(Activity activity) { }
    public static void onPause(Activity activity) { }
}
