// Stand-in for the Vungle SDK (platform not turned on by the app's config: compile-only, serves no ads).
package com.vungle.warren;

import android.content.Context;

public class Vungle {
    public static void init(String appId, Context context, InitCallback callback) { }
    public static void loadAd(String placementId, LoadAdCallback callback) { }
    public static boolean canPlayAd(String placementId) { return false; }
    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) { }
}
