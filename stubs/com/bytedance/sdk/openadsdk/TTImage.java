// Stand-in for the Toutiao/Pangle ad SDK (compile-only): an ad image.
package com.bytedance.sdk.openadsdk;

public interface TTImage {
    String getImageUrl();
}
