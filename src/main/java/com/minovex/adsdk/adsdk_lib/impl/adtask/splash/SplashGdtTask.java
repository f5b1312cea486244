/*
 * Container task that builds SplashGdtRequest items from the TencentGdt adapter's app id and this
 * task's unit id. No item is built while the config manager has no current activity; in that case
 * the task writes a log line and newItem returns null. checkFailInfo returns false for every
 * FailInfo.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.splash;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdConfigManager;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformAdapter;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.adtask.BaseADTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class SplashGdtTask extends AdContainer {

    public SplashGdtTask(AdGroup group, ADPlatform platform, String unitId) {
        super(group, platform, unitId);
    }

    @Override
    protected AdItem newItem() {
        AdConfigManager mgr = getHost().getGroupSet().getConfigManager();
        AdPlatformAdapter adapter = mgr.getAdapter(ADPlatform.TencentGdt, true);
        if (mgr.getCurrentActivity() == null) {
            AdLog.logMessage(LOG_INDENT + getTaskKey() + " SplashGdtTask  not set splashActivity!!!!!");
            return null;
        } else {
            // The request gets the application context rather than the activity; the activity
            // reaches it later through markDirtyForActivity.
            return new SplashGdtRequest(mgr, AdSdkManager.getAppContext(), adapter.getAppId(), adUnitId);
        }
    }

    @Override
    protected boolean checkFailInfo(BaseADTask.FailInfo failInfo) {
        return false;
    }
}
