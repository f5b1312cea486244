// Stand-in for Unity Ads (platform not turned on by the app's config: compile-only, serves no ads).
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }
    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, SHOW_ERROR, INTERNAL_ERROR }
    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) { }
    public static boolean isReady(String placementId) { return false; }
    public static void show(Activity activity, String placementId) { }
}
