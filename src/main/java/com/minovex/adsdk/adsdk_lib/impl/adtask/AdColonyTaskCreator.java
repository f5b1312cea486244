/*
 * Picks the AdColony task class for an ad type: Interstitial and Reward each get their own class,
 * and all other types get null. ADTaskFactory reaches it by reflection through its exact static
 * signature.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.AdColonyTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.AdColonyRewardPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

/**
 * 负责创建AdColony平台广告的Task
 */
class AdColonyTaskCreator extends ADTaskMarker {
    /**
     * 根据ADType创建对应的AdColony广告
     *
     * @param adGroup 广告组
     * @param adType 广告类型
     * @param adId 广告ID
     * @return BaseADTask类型的AdColony广告，不支持的类型返回null
     */
    public static BaseADTask CreateADTaskInstance(IADGroup adGroup, ADType adType, String adId) {
        // Each constructor receives the group cast to AdGroup. Through ADTaskFactory an AdGroup is
        // always passed; any other IADGroup implementation would throw ClassCastException.
        if (adType == ADType.Interstitial)
            return new AdColonyTask((AdGroup) adGroup, ADPlatform.AdColony, adId);
        else if (adType == ADType.Reward)
            return new AdColonyRewardPlatform((AdGroup) adGroup, ADPlatform.AdColony, adId);
        else
            return null;
    }
}
