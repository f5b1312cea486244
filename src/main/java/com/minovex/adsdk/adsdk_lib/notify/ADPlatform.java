/*
 * Ad platform identifiers; None and Other are the lookup fallbacks in ADConfigUtils.
 */
package com.minovex.adsdk.adsdk_lib.notify;

//广告平台
public enum ADPlatform {
    None,
    AdMob,
    FaceBook,
    Unity,
    AppLovin,
    Vungle,
    AdColony,
    ChartBoost,
    IronSource,
    TencentGdt,
    TouTiao,
    MoPub,

    Other,
}
