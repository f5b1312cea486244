/*
 * Picks the MoPub task class for an ad type, covering Interstitial, Reward, Banner and Native.
 * Splash and other types return null. ADTaskFactory locates this method by reflection using the
 * exact (IADGroup, ADType, String) parameters.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.VendorTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.nativead.MopubNativeTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.platforms.AdViewTaskFactory;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.MopubRewardVideoTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

/**
 * 负责创建MoPub平台广告的Task
 */
class MoPubTaskCreator extends ADTaskMarker {
    /**
     * 根据ADType创建对应的MoPub广告
     *
     * @param adGroup 广告组
     * @param adType  广告类型
     * @param adId    广告ID
     * @return BaseADTask类型的MoPub广告，不支持的类型返回null
     */
    public static BaseADTask CreateADTaskInstance(IADGroup adGroup, ADType adType, String adId) {
        // Branches test Interstitial first, then Reward, Banner and Native. Because the constants
        // are distinct, the order affects readability only, not which task is built.
        if (adType == ADType.Interstitial) {
            return new VendorTask((AdGroup) adGroup, ADPlatform.MoPub, adId);

        } else if (adType == ADType.Reward) {
            return new MopubRewardVideoTask((AdGroup) adGroup, ADPlatform.MoPub, adId);

        } else if (adType == ADType.Banner){
            return new AdViewTaskFactory((AdGroup) adGroup, ADPlatform.MoPub, adId);

        } else if (adType == ADType.Native){
            return new MopubNativeTask((AdGroup) adGroup, ADPlatform.MoPub, adId);
        }
        // Splash, unlisted types and a null adType end here, and ADTaskFactory treats the null as
        // unsupported.
        return null;
    }
}
