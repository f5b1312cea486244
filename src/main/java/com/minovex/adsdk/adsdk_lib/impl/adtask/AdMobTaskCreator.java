/*
 * Picks the AdMob task class for an ad type, covering Banner, Interstitial, Reward and Native.
 * Every other type yields null. ADTaskFactory calls it reflectively by its exact (IADGroup,
 * ADType, String) signature, so that signature must stay unchanged.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.AdMobTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.nativead.AdmobNativeTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.platforms.AdMobTaskFactory;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.AdMobRewardPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

/**
 * 负责创建Admob平台广告的Task
 */
class AdMobTaskCreator extends ADTaskMarker {
    /**
     * 根据ADType创建对应的admob广告
     * @param adGroup 广告组
     * @param adType 广告类型
     * @param adId 广告ID
     * @return BaseADTask类型的admob广告，不支持的类型返回null
     */
    public static BaseADTask CreateADTaskInstance(IADGroup adGroup, ADType adType, String adId) {
        // The branches compare enum constants by identity, so a null adType matches none of them
        // and ends in the final else.
        if (adType == ADType.Banner) {
            return new AdMobTaskFactory((AdGroup) adGroup, ADPlatform.AdMob, adId);
        } else if (adType == ADType.Interstitial) {
            return new AdMobTask((AdGroup) adGroup, ADPlatform.AdMob, adId);
        } else if (adType == ADType.Reward) {
            return new AdMobRewardPlatform((AdGroup) adGroup, ADPlatform.AdMob, adId);
        } else if (adType == ADType.Native) {
            return new AdmobNativeTask((AdGroup) adGroup, ADPlatform.AdMob, adId);
        } else {
            // Splash and any unlisted type return null, which ADTaskFactory passes to its caller
            // as an unsupported combination.
            return null;
        }
    }
}
