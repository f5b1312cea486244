// Stand-in for the MoPub SDK (compile-only): rewarded videos; loads nothing.
package com.mopub.mobileads;

public class MoPubRewardedVideos {
    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) { }
    public static void loadRewardedVideo(String adUnitId) { }
    public static boolean hasRewardedVideo(String adUnitId) { return false; }
    public static void showRewardedVideo(String adUnitId) { }
}
