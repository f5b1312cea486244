/*
 * Reward container for the TencentGdt platform whose items are GdtRewardVideo objects, each built
 * from the platform's configured app id and this container's adUnitId.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformAdapter;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class GdtRewardTask extends AdContainer {

  public GdtRewardTask(AdGroup group, ADPlatform platform, String s) {
    super(group, platform, s);
  }

  @Override
  protected AdItem newItem() {
    // The app id is not held by the task, so it is read from the configured TencentGdt adapter
    // each time an item is created.
    AdPlatformAdapter platformAdapter = getHost().getGroupSet().getConfigManager().getAdapter(ADPlatform.TencentGdt, true);
    return new GdtRewardVideo(platformAdapter.getAppId(), adUnitId);
  }
}
