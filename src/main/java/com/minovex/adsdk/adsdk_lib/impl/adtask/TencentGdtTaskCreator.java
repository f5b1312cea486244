/*
 * Picks the TencentGdt task class for an ad type. All five types used in these creators are
 * covered: Banner, Interstitial, Reward, Native and Splash. Anything else returns null.
 * ADTaskFactory invokes it by reflection through its fixed static signature, so renaming or
 * retyping the method makes the factory log NoSuchMethodException and return null.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.TencentGdtInterstitialTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.nativead.GdtNativeTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.platforms.TencentGdtTaskFactory;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.GdtRewardTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.splash.SplashGdtTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

/**
 * 负责创建TencentGdt平台广告的Task
 */
class TencentGdtTaskCreator extends ADTaskMarker {
    /**
     * 根据ADType创建对应的TencentGdt广告
     *
     * @param adGroup 广告组
     * @param adType  广告类型
     * @param adId    广告ID
     * @return BaseADTask类型的TencentGdt广告，不支持的类型返回null
     */
    public static BaseADTask CreateADTaskInstance(IADGroup adGroup, ADType adType, String adId) {
        // Each branch casts the group to AdGroup and tags the task with ADPlatform.TencentGdt.
        // ADTaskFactory always passes an AdGroup, so the cast succeeds on that path.
        if (adType == ADType.Banner) {
            return new TencentGdtTaskFactory((AdGroup) adGroup, ADPlatform.TencentGdt, adId);
        } else if (adType == ADType.Interstitial) {
            return new TencentGdtInterstitialTask((AdGroup) adGroup, ADPlatform.TencentGdt, adId);
        } else if (adType == ADType.Reward) {
            return new GdtRewardTask((AdGroup) adGroup, ADPlatform.TencentGdt, adId);
        } else if(adType == ADType.Native){
            return new GdtNativeTask((AdGroup) adGroup, ADPlatform.TencentGdt, adId);
        } else if(adType == ADType.Splash){
            return new SplashGdtTask((AdGroup) adGroup, ADPlatform.TencentGdt, adId);
        }
        // This is reached only for a null adType or a type outside the five handled above.
        return null;
    }
}
