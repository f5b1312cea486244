// Stand-in for the Toutiao/Pangle ad SDK (compile-only): ad loader; loads nothing.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * No loader calls its listener; the Pangle SDK answers each load with an error or an ad.
 */
public class TTAdNative {
    public void loadBannerAd(AdSlot slot, BannerAdListener listener) { }
    public void loadFeedAd(AdSlot slot, FeedAdListener listener) { }
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) { }
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) { }
    public interface BannerAdListener {
        void onError(int code, String message);
        void onBannerAdLoad(TTBannerAd ad);
    }
    public interface FeedAdListener {
        void onError(int code, String message);
        void onFeedAdLoad(List<TTFeedAd> ads);
    }
    public interface SplashAdListener {
        void onError(int code, String message);
        void onTimeout();
        void onSplashAdLoad(TTSplashAd ad);
    }
    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
        void onRewardVideoCached();
    }
}
