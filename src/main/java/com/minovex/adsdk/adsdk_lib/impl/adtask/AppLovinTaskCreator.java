/*
 * Picks the AdLovin-tagged task class for an ad type: Banner, Interstitial and Reward each map to
 * a shared task class, and other types get null. ADTaskFactory invokes it by reflection through
 * its static signature.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.PlatformTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.platforms.AdMobSimpleTaskFactory;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.CustomRewardPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

/**
 * 负责创建AppLovin平台广告的Task
 */
class AppLovinTaskCreator extends ADTaskMarker {
    /**
     * 根据ADType创建对应的AppLovin广告
     *
     * @param adGroup 广告组
     * @param adType  广告类型
     * @param adId    广告ID
     * @return BaseADTask类型的AppLovin广告，不支持的类型返回null
     */
    public static BaseADTask CreateADTaskInstance(IADGroup adGroup, ADType adType, String adId) {
        // Every branch passes ADPlatform.AppLovin along with the cast group and id, so the shared
        // classes are built for this platform.
        if (adType == ADType.Banner)
            return new AdMobSimpleTaskFactory((AdGroup) adGroup, ADPlatform.AppLovin, adId);
        else if (adType == ADType.Interstitial)
            return new PlatformTask((AdGroup) adGroup, ADPlatform.AppLovin, adId);
        else if (adType == ADType.Reward){
            return new CustomRewardPlatform((AdGroup) adGroup, ADPlatform.AppLovin, adId);
        }
        // Native, Splash, any other type and a null adType all reach this return.
        return null;
    }
}
