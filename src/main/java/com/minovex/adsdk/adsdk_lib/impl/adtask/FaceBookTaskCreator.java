/*
 * Picks the Facebook task class for an ad type, covering Banner, Interstitial, Reward and Native.
 * Splash and any other type yield null. ADTaskFactory calls this through reflection, matching the
 * exact static parameter list.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.FacebookTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.nativead.FacebookNativeTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.platforms.AdViewBannerTaskFactory;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.FacebookRewardPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

/**
 * 负责创建FaceBook平台广告的Task
 */
class FaceBookTaskCreator extends ADTaskMarker {
    /**
     * 根据ADType创建对应的facebook广告
     *
     * @param adGroup 广告组
     * @param adType 广告类型
     * @param adId 广告ID
     * @return BaseADTask类型的facebook广告，不支持的类型返回null
     */
    public static BaseADTask CreateADTaskInstance(IADGroup adGroup, ADType adType, String adId) {
        // Branches are checked in order by enum identity. Each builds its task with the group cast
        // to AdGroup and ADPlatform.FaceBook.
        if (adType == ADType.Banner) {
            return new AdViewBannerTaskFactory((AdGroup) adGroup, ADPlatform.FaceBook, adId);
        } else if (adType == ADType.Interstitial) {
            return new FacebookTask((AdGroup) adGroup, ADPlatform.FaceBook, adId);
        } else if (adType == ADType.Reward) {
            return new FacebookRewardPlatform((AdGroup) adGroup, ADPlatform.FaceBook, adId);
        } else if (adType == ADType.Native){
            return new FacebookNativeTask((AdGroup) adGroup, ADPlatform.FaceBook, adId);
        }
        // Splash, unlisted types and a null adType fall through to this null, which ADTaskFactory
        // returns unchanged.
        return null;
    }
}
