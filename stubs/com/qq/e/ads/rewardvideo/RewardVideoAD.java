// Stand-in for the Tencent GDT ad SDK (compile-only): rewarded video; loads nothing.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

public class RewardVideoAD {
    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) { }
    public void loadAD() { }
    public void showAD() { }
}
