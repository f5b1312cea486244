/*
 * Reward container that creates each item as a ToutiaoRewardVideo for its adUnitId, leaving
 * grouping, platform and state handling to AdContainer.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class ToutiaoRewardTask extends AdContainer {

  public ToutiaoRewardTask(AdGroup group, ADPlatform platform, String s) {
    super(group, platform, s);
  }

  @Override
  protected AdItem newItem() {
    return new ToutiaoRewardVideo(adUnitId);
  }
}
