/*
 * Container task for TouTiao splash ads. newItem builds a SplashNativeRequest from the application
 * context and the task's unit id, with no check for a current activity. checkFailInfo returns
 * false for every FailInfo.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.splash;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.adtask.BaseADTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class SplashTask extends AdContainer {

    public SplashTask(AdGroup group, ADPlatform platform, String id) {
        super(group, platform, id);
    }

    @Override
    protected AdItem newItem() {
        return new SplashNativeRequest(AdSdkManager.getAppContext(), adUnitId);
    }

    @Override
    protected boolean checkFailInfo(BaseADTask.FailInfo failInfo) {
        return false;
    }
}
