package com.minovex.adsdk.adsdk_lib.notify;

//广告类型
public enum ADType {
    /**
     * Returned for null or unrecognised type strings.
     */
    None,
    Banner,//常规比例横幅
    Interstitial,//常规全屏
    Reward,//奖励
    Native,//原生广告
    Splash
}
