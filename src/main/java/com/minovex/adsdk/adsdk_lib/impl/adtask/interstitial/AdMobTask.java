/*
 * Container for AdMob interstitials that builds a new AdMobInterstitialTask for each item and
 * always answers true to needRecreate.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial;

import com.minovex.adsdk.adsdk_lib.AdSdkConfig;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class AdMobTask extends AdContainer {

	public AdMobTask(AdGroup host, ADPlatform flag, String unitID) {
		super(host, flag, unitID);
	}

	@Override
	protected AdItem newItem() {
		String testDeviceId = "";
		// When AdSdkConfig is not enabled, the value passed as the test device id is the AdMob
		// adapter's getSdkVersion result from the host's config manager. Otherwise it stays empty
		// and no test device is added.
		if (!AdSdkConfig.isEnabled()) {
			testDeviceId = getHost().getGroupSet().getConfigManager().getAdapter(ADPlatform.AdMob, true).getSdkVersion();
		}
		return new AdMobInterstitialTask(adUnitId, testDeviceId);
	}


	@Override
	protected boolean needRecreate() {
		// Returns true unconditionally for this platform.
		return true;
	}
}
