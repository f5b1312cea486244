/*
 * Supplies MopubNativeAd items to the AdContainer base, each built for this task's ad unit id,
 * host group and configured layout.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import com.minovex.adsdk.adsdk_lib.AdSdkConfig;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class MopubNativeTask extends AdContainer
{
    public MopubNativeTask(AdGroup adManager, ADPlatform platform, String adId)
    {
        super(adManager, platform, adId);
    }
    @Override
    protected AdItem newItem() {
        // The int configured for the host's set id and platform is passed on as the layout id. -1
        // means no layout was registered, so item creation throws.
        int layoutId = AdSdkConfig.getPlatformSampleCount(this.host.getSetId(), this.platform);

        if (layoutId == -1) {
            throw new RuntimeException("must set mopub native layout, use MinovexADSDKSetting.addNativeAdLayout");
        }

        return new MopubNativeAd(AdSdkManager.getAppContext(), this.adUnitId, layoutId, this.host);
    }

}
