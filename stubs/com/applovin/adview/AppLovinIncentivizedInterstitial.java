// Stand-in for the AppLovin SDK (compile-only): rewarded interstitial; shows nothing.
package com.applovin.adview;

import android.content.Context;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) { return new AppLovinIncentivizedInterstitial(); }
    /**
     * Calls no listener; the AppLovin SDK reports a received ad or a failure to load.
     */
    public void preload(AppLovinAdLoadListener listener) { }
    public void show(Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener videoListener, AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) { }
}
