/*
 * Initializes the TTAdSdk ad library once per process with a fixed configuration built around the
 * configured app id. loadTask returns true from the first call on, because the flag is set before
 * init and never cleared, and the outcome of TTAdSdk.init is not checked.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.minovex.adsdk.adsdk_lib.AdSdkConfig;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

class TikTokPlatform extends AdPlatformAdapter {
    static boolean initialized;

    @Override
    protected String[] getRequiredClasses() {
        return new String[]{
            "com.bytedance.sdk.openadsdk.TTAdSdk"
        };
    }

    public TikTokPlatform(ADPlatform adPlatform) {
        super(adPlatform);
    }

    @Override
    public boolean loadTask(AdConfigManager configManager) {
        if (!initialized) {
            initialized = true;
            TTAdSdk.init(AdSdkManager.getAppContext(), buildConfig());
        }
        return initialized;
    }

    private TTAdConfig buildConfig() {
        // Debug mode is on exactly when AdSdkConfig.isEnabled() returns false; the app id is
        // whatever getAppId returns when loadTask first runs.
        return new TTAdConfig.Builder()
          .appId(getAppId())
          .useTextureView(true) // 使用TextureView控件播放视频
          .appName("sampleapp") // 接入SDK的App名称
          .titleBarTheme(1) // 主题
          .allowShowNotify(false) // 是否允许sdk展示通知栏提示
          .allowShowPageWhenScreenLock(false) // 是否允许在锁屏的时候展示激励视频广告
          .debug(!AdSdkConfig.isEnabled())
          .directDownloadNetworkType(new int[]{4, 3}) // 允许直接下载的网络状态集合
          .supportMultiProcess(false) // 是否支持多进程
          .build();
    }
}
