/*
 * Container that builds a PlatformInterstitialTask for its unit id whenever a new item is needed.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class PlatformTask extends AdContainer {

    public PlatformTask(AdGroup host, ADPlatform flag, String unitID) {
        super(host, flag, unitID);
    }

    @Override
    protected AdItem newItem() {
        return new PlatformInterstitialTask(adUnitId);
    }
}
