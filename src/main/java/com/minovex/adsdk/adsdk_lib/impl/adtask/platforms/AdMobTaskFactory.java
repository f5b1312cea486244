/*
 * Builds AdMobBannerTask items for the AdContainer base. Each gets this container as host, the
 * container's adUnitId, a new AdMobBannerSize and a test device id.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platforms;

import com.minovex.adsdk.adsdk_lib.AdSdkConfig;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.admob.AdMobBannerSize;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformAdapter;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

// ------------------------------------------    AdMob  Task   ---------------------------------------------

public class AdMobTaskFactory extends AdContainer {
    public AdMobTaskFactory(AdGroup host, ADPlatform plat, String firstLayerTag) {
        super(host, plat, firstLayerTag);
    }

    @Override
    protected AdItem newItem() {
        AdSize2 adSize = new AdMobBannerSize(AdSdkManager.getAppContext());
        // Stays empty unless AdSdkConfig.isEnabled() is false. In that case it takes the
        // getSdkVersion value of the AdMob adapter, which is fetched with the flag true from the
        // group set's config manager.
        String testDeviceId = "";
        if (!AdSdkConfig.isEnabled()) {
            AdPlatformAdapter adapter = this.getHost().getGroupSet().getConfigManager().getAdapter(ADPlatform.AdMob, true);
            testDeviceId = adapter.getSdkVersion();
        }
        // Passing this as host lets the task reach getHost().getGroupSet(), where its constructor
        // registers for visibility changes.
        return new AdMobBannerTask(this, adUnitId, adSize,
                testDeviceId);
    }
}
