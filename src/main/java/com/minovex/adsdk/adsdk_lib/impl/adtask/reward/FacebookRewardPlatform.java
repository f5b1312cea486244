/*
 * Creates one FacebookRewardTask per item, using the container's ad unit id as the placement id;
 * all other container behavior is inherited.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class FacebookRewardPlatform extends AdContainer {

    public FacebookRewardPlatform(AdGroup group, ADPlatform adPlatform, String adUnitId) {
        super(group, adPlatform, adUnitId);

    }

    @Override
    protected AdItem newItem() {
        return new FacebookRewardTask(this.adUnitId);
    }

}
