/*
 * Supplies FacebookNativeAd items to the AdContainer base, each using this task's ad unit id and
 * host group.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import com.minovex.adsdk.adsdk_lib.AdSdkConfig;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class FacebookNativeTask extends AdContainer
{
    public FacebookNativeTask(AdGroup adManager, ADPlatform platform, String adId)
    {
        super(adManager, platform, adId);
    }
    @Override
    protected AdItem newItem() {
        // The value configured for the host's set id and platform is used as the layout id. -1
        // means no layout was added, so creation fails with a RuntimeException.
        int layoutId = AdSdkConfig.getPlatformSampleCount(this.host.getSetId(), this.platform);

        if (layoutId == -1) {
            throw new RuntimeException("must set facebook native layout, use MinovexADSDKSetting.addNativeAdLayout");
        }
        return new FacebookNativeAd(AdSdkManager.getAppContext(), this.adUnitId, layoutId, this.host);
    }

}
