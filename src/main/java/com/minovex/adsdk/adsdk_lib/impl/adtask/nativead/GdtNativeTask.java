/*
 * Builds GdtNativeAd items for the AdContainer base from an app id, this task's ad unit id and the
 * host group.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformAdapter;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class GdtNativeTask extends AdContainer
{
    public GdtNativeTask(AdGroup adManager, ADPlatform platform, String adId)
    {
        super(adManager, platform, adId);
    }
    @Override
    protected AdItem newItem() {
        // The GDT app id comes from the platform adapter registered for TencentGdt
        AdPlatformAdapter adapter = this.getHost().getGroupSet().getConfigManager().getAdapter(ADPlatform.TencentGdt, true);

        // The item gets the application context from AdSdkManager and the host group, and on
        // impression it uses the group's set to close and refresh ads.
        return new GdtNativeAd(AdSdkManager.getAppContext(), adapter.getAppId(), this.adUnitId, this.host);
    }

}
