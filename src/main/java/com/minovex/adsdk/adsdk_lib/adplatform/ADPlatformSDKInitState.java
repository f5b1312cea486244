/*
 * Stages of an ad platform SDK's initialization, starting from None.
 */
package com.minovex.adsdk.adsdk_lib.adplatform;

//广告平台SDK初始化状态
public enum ADPlatformSDKInitState {
    None,
    Initializing,
    Success,
    Failure
}
