// Stand-in for the Toutiao/Pangle ad SDK (compile-only): a banner.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTBannerAd {
    View getBannerView();
}
