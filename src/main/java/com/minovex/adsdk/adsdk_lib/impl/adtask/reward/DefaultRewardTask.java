/*
 * Reward task that keeps all of UnityInterstitialTask's request and display handling and changes
 * only the item type: every new item is a DefaultRewardVideo for the task's adUnitId.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.UnityInterstitialTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class DefaultRewardTask extends UnityInterstitialTask {

  public DefaultRewardTask(AdGroup group, ADPlatform platform, String s) {
    super(group, platform, s);
  }

  @Override
  protected AdItem newItem() {
    return new DefaultRewardVideo(adUnitId);
  }
}
