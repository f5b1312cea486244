/*
 * Creates ViewAdTask items for the AdContainer base. Each is built from the group set's config
 * manager, the container's adUnitId and a new TouTiaoBannerConfig, and takes its auto-load setting
 * from the group set.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platforms;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.toutiao.TouTiaoBannerConfig;
import com.minovex.adsdk.adsdk_lib.impl.ADGroupSet;
import com.minovex.adsdk.adsdk_lib.impl.AdConfigManager;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class GroupTaskFactory extends AdContainer {
    public GroupTaskFactory(AdGroup host, ADPlatform plat, String firstLayerTag) {
        super(host, plat, firstLayerTag);
    }

    @Override
    protected AdItem newItem() {
        TouTiaoBannerConfig bannerConfig = new TouTiaoBannerConfig(AdSdkManager.getAppContext());
        ADGroupSet groupSet = this.getHost().getGroupSet();
        AdConfigManager configManager = groupSet.getConfigManager();
        ViewAdTask task = new ViewAdTask(configManager, adUnitId, bannerConfig);
        // The auto-load flag is read from the group set once, when the item is created.
        task.setAutoLoad(groupSet.isAutoLoad());
        return task;
    }
}
