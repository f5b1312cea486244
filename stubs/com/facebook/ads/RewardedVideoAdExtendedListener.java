// Stand-in for Facebook Audience Network: rewarded video event listener (completed = rewarded).
package com.facebook.ads;

public interface RewardedVideoAdExtendedListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();

    void onRewardedVideoActivityDestroyed();
}
