package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.util.MainThreadPoster;

/**
 * Interstitial item for platforms without an interstitial wrapper here (MoPub, GDT, Toutiao):
 * every request fails on the main thread and the group moves on.
 */
class VendorItem extends AdItem {
    final String adUnitId;

    VendorItem(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                onFailed("interstitial not supported: " + adUnitId, 0);
            }
        });
    }
}
