// Stand-in for Google Mobile Ads (AdMob): no ad network here; ads load at once and play out locally.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static RewardedVideoAd rewardedVideoAd;

    public static void initialize(Context context, String applicationId) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) rewardedVideoAd = new RewardedVideoAd();
        return rewardedVideoAd;
    }

    /** Runs SDK callbacks on the main thread, after the calling code returns, as the SDK does. */
    public static void post(Runnable... steps) {
        for (Runnable step : steps) MAIN.post(step);
    }
}
