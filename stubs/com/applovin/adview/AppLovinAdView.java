// Stand-in for the AppLovin SDK (compile-only): banner view, stays empty.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) { super(context); }
    public void setAdLoadListener(AppLovinAdLoadListener listener) { }
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) { }
    public void setAdClickListener(AppLovinAdClickListener listener) { }
    public void setAdViewEventListener(AppLovinAdViewEventListener listener) { }
    /**
     * Loads nothing and calls no listener; the AppLovin SDK fetches an ad and reports the result.
     */
    public void loadNextAd() { }
    public void resume() { }
    public void pause() { }
    public void destroy() { }
}
