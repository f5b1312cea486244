/*
 * Container that builds a VendorItem from the SDK's current activity and the unit id. The activity
 * is read when the item is created, not when it is shown.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class VendorTask extends AdContainer {

    public VendorTask(AdGroup host, ADPlatform flag, String unitID) {
        super(host, flag, unitID);
    }

    @Override
    protected AdItem newItem() {
        return new VendorItem(AdSdkManager.getInstance().getCurrentActivity(), adUnitId);
    }
}
