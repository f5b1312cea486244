/*
 * Creates one CustomRewardTask per item, passing along the container's ad unit id; all other
 * container behavior is inherited unchanged.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class CustomRewardPlatform extends AdContainer {


    public CustomRewardPlatform(AdGroup group, ADPlatform adPlatform, String adUnitId) {
        super(group, adPlatform, adUnitId);
   }

    @Override
    protected AdItem newItem() {
        return new CustomRewardTask(this.adUnitId);
    }
}
