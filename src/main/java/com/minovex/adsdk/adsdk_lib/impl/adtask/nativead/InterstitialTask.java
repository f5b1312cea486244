/*
 * Supplies InterstitialAd2 items to the AdContainer base. No layout lookup is needed for them.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class InterstitialTask extends AdContainer
{
    public InterstitialTask(AdGroup adManager, ADPlatform platform, String adId)
    {
        super(adManager, platform, adId);
    }
    @Override
    protected AdItem newItem() {

        // Each item gets the application context, this task's ad unit id and the host group, which
        // supplies the set id.
        return new InterstitialAd2(AdSdkManager.getAppContext(), this.adUnitId, this.host);
    }

}
