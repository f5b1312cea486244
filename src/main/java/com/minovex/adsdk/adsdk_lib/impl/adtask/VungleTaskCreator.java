/*
 * Picks the Vungle task class for an ad type: Interstitial and Reward are supported and other
 * types return null. ADTaskFactory reaches this method reflectively through its exact static
 * parameter list.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.VungleInterstitialTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.AdPlatformRewardTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

/**
 * 负责创建Vungle平台广告的Task
 */
class VungleTaskCreator extends ADTaskMarker {
    /**
     * 根据ADType创建对应的Vungle广告
     *
     * @param adGroup 广告组
     * @param adType  广告类型
     * @param adId    广告ID
     * @return BaseADTask类型的Vungle广告，不支持的类型返回null
     */
    public static BaseADTask CreateADTaskInstance(IADGroup adGroup, ADType adType, String adId) {
        // Both branches cast the group to AdGroup and pass ADPlatform.Vungle to the task's
        // constructor.
        if (adType == ADType.Interstitial)
            return new VungleInterstitialTask((AdGroup) adGroup, ADPlatform.Vungle, adId);
        else if (adType == ADType.Reward){
            return new AdPlatformRewardTask((AdGroup) adGroup, ADPlatform.Vungle, adId);
        }
        // Banner, Native, Splash and a null adType end here with null.
        return null;
    }
}
