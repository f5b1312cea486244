/*
 * Builds TencentGdtTask items from a new GdtBannerConfig size, the container's adUnitId, and the
 * config manager and TencentGdt app id reached through the host's group set.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platforms;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.gdt.GdtBannerConfig;
import com.minovex.adsdk.adsdk_lib.impl.AdConfigManager;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformAdapter;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class TencentGdtTaskFactory extends AdContainer {

    public TencentGdtTaskFactory(AdGroup host, ADPlatform plat, String firstLayerTag) {
        super(host, plat, firstLayerTag);
    }

    @Override
    protected AdItem newItem() {
        AdSize2 adSize2 = new GdtBannerConfig(AdSdkManager.getAppContext());
        AdConfigManager configManager = getHost().getGroupSet().getConfigManager();
        // The TencentGdt adapter is fetched with the flag true, and only its app id is used.
        AdPlatformAdapter adapter = configManager.getAdapter(ADPlatform.TencentGdt, true);
        // The config manager itself is passed so the task can take its current activity when
        // creating the worker.
        return new TencentGdtTask(configManager, adapter.getAppId(), adUnitId, adSize2);
    }
}
