/*
 * Picks the ChartBoost task class for an ad type: Interstitial and Reward are supported and other
 * types yield null. ADTaskFactory reaches this method by reflection using its exact static
 * signature.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.ChartboostTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.ChartBoostRewardPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

/**
 * 负责创建ChartBoost平台广告的Task
 */
class ChartBoostTaskCreator extends ADTaskMarker {
    /**
     * 根据ADType创建对应的chartboost广告
     *
     * @param adGroup 广告组
     * @param adType  广告类型
     * @param adId    广告ID
     * @return BaseADTask类型的chartboost广告，不支持的类型返回null
     */
    public static BaseADTask CreateADTaskInstance(IADGroup adGroup, ADType adType, String adId) {
        // The group is cast to AdGroup for the constructors. ADTaskFactory supplies an AdGroup, so
        // the cast holds on that path.
        if (adType == ADType.Interstitial)
            return new ChartboostTask((AdGroup) adGroup, ADPlatform.ChartBoost, adId);
        else if (adType == ADType.Reward) {
            return new ChartBoostRewardPlatform((AdGroup) adGroup, ADPlatform.ChartBoost, adId);
        }
        // Banner, Native, Splash and a null adType end here with null.
        return null;
    }
}
