/*
 * Picks the TouTiao task class for an ad type, covering Banner, Interstitial, Reward, Native and
 * Splash. Any other type returns null. ADTaskFactory looks the method up reflectively by name and
 * exact parameter types, so both must stay as declared.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.ToutiaoInterstitialTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.nativead.InterstitialTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.platforms.GroupTaskFactory;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.ToutiaoRewardTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.splash.SplashTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

/**
 * 负责创建TouTiao平台广告的Task
 */
class ToutiaoTaskCreator extends ADTaskMarker {
    /**
     * 根据ADType创建对应的toutiao广告
     *
     * @param adGroup 广告组
     * @param adType  广告类型
     * @param adId    广告ID
     * @return BaseADTask类型的toutiao广告，不支持的类型返回null
     */
    public static BaseADTask CreateADTaskInstance(IADGroup adGroup, ADType adType, String adId) {
        // Enum constants are compared by identity. Each branch builds its task with the group cast
        // to AdGroup and ADPlatform.TouTiao.
        if (adType == ADType.Banner) {
            return new GroupTaskFactory((AdGroup) adGroup, ADPlatform.TouTiao, adId);
        } else if (adType == ADType.Interstitial) {
            return new ToutiaoInterstitialTask((AdGroup) adGroup, ADPlatform.TouTiao, adId);
        } else if (adType == ADType.Reward) {
            return new ToutiaoRewardTask((AdGroup) adGroup, ADPlatform.TouTiao, adId);
        } else if(adType == ADType.Native){
            return new InterstitialTask((AdGroup) adGroup, ADPlatform.TouTiao, adId);
        } else if(adType == ADType.Splash){
            return new SplashTask((AdGroup) adGroup, ADPlatform.TouTiao, adId);
        }
        // Only a null adType or a type outside the five handled branches reaches this null, which
        // ADTaskFactory passes back to its caller.
        return null;
    }
}
