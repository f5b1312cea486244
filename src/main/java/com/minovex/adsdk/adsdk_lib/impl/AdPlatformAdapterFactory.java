/*
 * Maps an ADPlatform to a new instance of its adapter subclass on every call, passing the same
 * platform value to the adapter's constructor.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class AdPlatformAdapterFactory {
    public static AdPlatformAdapter createAdapter(ADPlatform platform) {
        // Eleven platforms are matched by identity, each to its own subclass.
        if (platform == ADPlatform.AdMob)
            return new AdmobPlatform (platform);
        else if (platform == ADPlatform.FaceBook)
            return new FacebookPlatform (platform);
        else if (platform == ADPlatform.Unity)
            return new UnityPlatform (platform);
        else if (platform == ADPlatform.AppLovin)
            return new AppLovinPlatform (platform);
        else if (platform == ADPlatform.Vungle)
            return new VunglePlatform (platform);
        else if (platform == ADPlatform.AdColony)
            return new AdColonyPlatform (platform);
        else if (platform == ADPlatform.ChartBoost)
            return new ChartboostPlatform (platform);
        else if (platform == ADPlatform.IronSource)
            return new IronSourcePlatform (platform);
        else if (platform == ADPlatform.TencentGdt)
            return new TencentPlatform (platform);
        else if (platform == ADPlatform.TouTiao)
            return new TikTokPlatform (platform);
        else if (platform == ADPlatform.MoPub)
            return new MoPubPlatform (platform);

        // Any platform not listed above, including None, gets null.
        return null;
    }
}
