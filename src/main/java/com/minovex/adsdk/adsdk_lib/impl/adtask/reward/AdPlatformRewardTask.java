/*
 * Reward-video container that keeps the base container's group, platform and ad unit handling, and
 * supplies each new item as an AdPlatformRewardVideo built from its adUnitId.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class AdPlatformRewardTask extends AdContainer {

  public AdPlatformRewardTask(AdGroup group, ADPlatform platform, String s) {
    super(group, platform, s);
  }

  @Override
  protected AdItem newItem() {
    return new AdPlatformRewardVideo(adUnitId);
  }
}
