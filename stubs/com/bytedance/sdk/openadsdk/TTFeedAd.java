// Stand-in for the Toutiao/Pangle ad SDK (compile-only): a feed ad.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
}
