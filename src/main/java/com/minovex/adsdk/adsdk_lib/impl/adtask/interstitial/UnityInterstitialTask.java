/*
 * Supplies the item type the Unity interstitial container's slots use.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

/**
 * Unity interstitial container: one InterstitialAdItem per slot.
 */
public class UnityInterstitialTask extends AdContainer {

    public UnityInterstitialTask(AdGroup host, ADPlatform flag, String unitID) {
        super(host, flag, unitID);
    }

    @Override
    protected AdItem newItem() {
        // The container's ad unit id serves as the Unity placement id.
        return new InterstitialAdItem(adUnitId);
    }
}
