/*
 * Starts the ironSource SDK in demand-only mode for interstitial and rewarded video, guarded by a
 * shared AdPlatformInitManager. A null activity marks the state as failed. Otherwise beginInit
 * decides whether to proceed, and the routing dispatchers are installed before either init call so
 * these ad units' callbacks can reach per-instance listeners.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformSDKInitState;
import com.minovex.adsdk.adsdk_lib.adplatform.AdPlatformInitManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;

public class IronSourceInitializer {

    static AdPlatformInitManager sdkState = new AdPlatformInitManager();

    public static AdPlatformInitManager getSdkState() {
        return sdkState;
    }

    public static boolean initialize(Activity activity, String appid) {
        if (activity == null) {
            sdkState.setInitState(ADPlatformSDKInitState.Failure);
            return false;
        }

        // When beginInit returns false, this returns false without touching the SDK.
        if (!sdkState.beginInit()) {
            return false;
        }

        // Installs the routing dispatchers before any ad unit is initialised.
        IronSourceListenerRegistry.init();

        AdLog.logMessage("[ironsource] initISDemandOnly for INTERSTITIAL");
        IronSource.initISDemandOnly(activity, appid, IronSource.AD_UNIT.INTERSTITIAL);

        AdLog.logMessage("[ironsource] initISDemandOnly for REWARDED_VIDEO");
        IronSource.initISDemandOnly(activity, appid, IronSource.AD_UNIT.REWARDED_VIDEO);

        // Success is recorded as soon as both init calls return, without waiting for any SDK
        // callback.
        sdkState.setInitState(ADPlatformSDKInitState.Success);
        return true;
    }
}
