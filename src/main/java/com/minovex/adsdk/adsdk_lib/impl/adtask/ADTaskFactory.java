/*
 * Resolves an ad platform and ad type to a concrete ad task. A lookup table maps the platform to a
 * per-platform creator class, and that class's static CreateADTaskInstance is then called by
 * reflection. A null result covers three cases: an unlisted platform, a type the creator does not
 * handle, and any reflective failure, which is logged rather than thrown.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

import java.lang.reflect.Method;

/**
 * ADTask工厂类，根据广告平台和广告类型返回Task实例
 * 如需添加对其他广告平台的支持，请修改getTaskCreator方法
 */
class ADTaskFactory extends ADTaskMarker {

    private static Class getTaskCreator(ADPlatform adPlatform){
        // Flat array of pairs: even indexes hold an ADPlatform and the odd index after each holds
        // its creator class. Supporting a new platform needs a pair added here.
        Object[] values = {
                ADPlatform.AdMob, AdMobTaskCreator.class,
                ADPlatform.FaceBook, FaceBookTaskCreator.class,
                ADPlatform.Unity, UnityTaskCreator.class,
                ADPlatform.AppLovin, AppLovinTaskCreator.class,
                ADPlatform.Vungle, VungleTaskCreator.class,
                ADPlatform.IronSource, IronSourceTaskCreator.class,
                ADPlatform.AdColony, AdColonyTaskCreator.class,
                ADPlatform.ChartBoost, ChartBoostTaskCreator.class,
                ADPlatform.IronSource, IronSourceTaskCreator.class,
                ADPlatform.TencentGdt, TencentGdtTaskCreator.class,
                ADPlatform.TouTiao, ToutiaoTaskCreator.class,
                ADPlatform.MoPub, MoPubTaskCreator.class,
        };
        // Walks the pairs in order and returns the first match. A null or unlisted platform falls
        // through to null.
        for (int i = 0; i <  values.length / 2; i++){
            ADPlatform platform = (ADPlatform) values[i*2];
            if (platform == adPlatform)
                return (Class) values[i*2+1];
        }
        return null;
    }

    /**
     * 根据adType和platform，返回Task实例
     * @param adGroup 广告组
     * @param adType 广告类型
     * @param adPlatform 广告平台
     * @param adId 广告ID
     * @return null表示不支持的Task类型或创建失败
     */
    public static BaseADTask CreateADTaskInstance(AdGroup adGroup, ADType adType, ADPlatform adPlatform, String adId) {
        BaseADTask task = null;
        try{
            Class c = getTaskCreator(adPlatform);
            if (c != null){
                // The parameter types must match the creator's declared signature exactly
                // (IADGroup, not AdGroup), or NoSuchMethodException is thrown and logged below.
                Method method = c.getMethod("CreateADTaskInstance", IADGroup.class, ADType.class, String.class);
                // The receiver is null because the target is static. Exceptions raised inside a
                // creator arrive wrapped in InvocationTargetException.
                task = (BaseADTask) method.invoke(null, adGroup, adType, adId);
            }
        }
        catch (Exception e){
            // This line is only reachable once a creator class was found, so this second lookup is
            // non-null. The task stays null.
            AdLog.logMessage("ADTaskFactory for " + getTaskCreator(adPlatform).getName() + " CreateADTaskInstance error : " + e.toString());
        }
        return task;
    }
}
