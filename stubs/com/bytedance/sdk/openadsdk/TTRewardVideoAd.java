// Stand-in for the Toutiao/Pangle ad SDK (compile-only): a rewarded video.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTRewardVideoAd {
    void showRewardVideoAd(Activity activity);
}
