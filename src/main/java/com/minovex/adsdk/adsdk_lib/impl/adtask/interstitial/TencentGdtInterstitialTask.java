package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

/**
 * TencentGdt interstitial: the platform has no interstitial wrapper here, so its items fail each request.
 */
public class TencentGdtInterstitialTask extends AdContainer {

    public TencentGdtInterstitialTask(AdGroup host, ADPlatform flag, String unitID) {
        super(host, flag, unitID);
    }

    @Override
    protected AdItem newItem() {
        return new VendorItem(null, adUnitId);
    }
}
