/*
 * Picks the IronSource task class for an ad type: Interstitial gets ProviderTask, Reward gets
 * MopubRewardTask, and everything else gets null. ADTaskFactory reaches it reflectively by its
 * static signature.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.ProviderTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.MopubRewardTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

/**
 * 负责创建IronSource平台广告的Task
 */
class IronSourceTaskCreator extends ADTaskMarker {
    /**
     * 根据ADType创建对应的IronSource广告
     *
     * @param adGroup 广告组
     * @param adType  广告类型
     * @param adId    广告ID
     * @return BaseADTask类型的IronSource广告，不支持的类型返回null
     */
    public static BaseADTask CreateADTaskInstance(IADGroup adGroup, ADType adType, String adId) {
        // The group is cast to AdGroup for both constructors. A non-AdGroup IADGroup would throw
        // ClassCastException, which ADTaskFactory's catch logs.
        if (adType == ADType.Interstitial)
            return new ProviderTask((AdGroup) adGroup, ADPlatform.IronSource, adId);
        else if (adType == ADType.Reward)
            return new MopubRewardTask((AdGroup) adGroup, ADPlatform.IronSource, adId);
        else
            return null;
    }
}
