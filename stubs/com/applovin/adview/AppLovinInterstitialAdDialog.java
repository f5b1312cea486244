// Stand-in for the AppLovin SDK (compile-only): interstitial; shows nothing.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {
    public void setAdClickListener(AppLovinAdClickListener listener) { }
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) { }
    public void setAdLoadListener(AppLovinAdLoadListener listener) { }
    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) { }
    /**
     * Shows nothing and calls no listener; the SDK displays the ad.
     */
    public void showAndRender(AppLovinAd ad) { }
}
