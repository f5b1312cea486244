/*
 * Picks the Unity task class for an ad type: Interstitial and Reward are handled and every other
 * type yields null. ADTaskFactory calls it by reflection using the exact static signature.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.UnityInterstitialTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.DefaultRewardTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

class UnityTaskCreator extends ADTaskMarker {
    /**
     * 根据ADType创建对应的unity广告
     *
     * @param adGroup 广告组
     * @param adType 广告类型
     * @param adId 广告ID
     * @return BaseADTask类型的unity广告，不支持的类型返回null
     */
    public static BaseADTask CreateADTaskInstance(IADGroup adGroup, ADType adType, String adId) {
        // The group is cast to AdGroup for the constructor. Through ADTaskFactory it is always an
        // AdGroup, so the cast holds.
        if (adType == ADType.Interstitial)
            return new UnityInterstitialTask((AdGroup) adGroup, ADPlatform.Unity, adId);
        else if (adType == ADType.Reward)
            return new DefaultRewardTask((AdGroup) adGroup, ADPlatform.Unity, adId);
        else
            return null;
    }
}
