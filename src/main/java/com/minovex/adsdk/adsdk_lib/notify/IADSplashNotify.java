/*
 * Splash ad callbacks, adding time-over and skip events to the group-set notifications.
 */
package com.minovex.adsdk.adsdk_lib.notify;

//开屏广告的通知
public interface IADSplashNotify extends IADGroupSetNotify {
	void onAdTimeOver();
	void onAdSkip();
}
