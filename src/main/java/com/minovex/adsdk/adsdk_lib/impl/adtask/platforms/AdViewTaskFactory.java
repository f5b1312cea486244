/*
 * Supplies AdViewTask items built from the application context and the container's adUnitId.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platforms;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class AdViewTaskFactory extends AdContainer {
    public AdViewTaskFactory(AdGroup host, ADPlatform plat, String firstLayerTag) {
        super(host, plat, firstLayerTag);
    }

    @Override
    protected AdItem newItem() {
        // The size argument is null, so the worker gets no size object from this factory.
        return new AdViewTask(AdSdkManager.getAppContext(), null, adUnitId);
    }
}
