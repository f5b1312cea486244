package com.minovex.adsdk.adsdk_lib.impl.adtask.platforms;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.facebook.FacebookBannerSize;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class AdViewBannerTaskFactory extends AdContainer {

    public AdViewBannerTaskFactory(AdGroup host, ADPlatform plat, String firstLayerTag) {
        super(host, plat, firstLayerTag);
    }

    @Override
    protected AdItem newItem() {
        AdSize2 adSize = new FacebookBannerSize(AdSdkManager.getAppContext());
        return new AdViewBannerTask(this, adUnitId, adSize);
    }
}
