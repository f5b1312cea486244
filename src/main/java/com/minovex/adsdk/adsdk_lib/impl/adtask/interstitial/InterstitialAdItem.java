/*
 * Binds the item's request, show and destroy steps to one Unity Ads placement. A request marks the
 * item and checks readiness. markDirtyForActivity hands the activity to UnityAds.show. destroy
 * unregisters the placement listener.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.adplatform.unity.UnityAdsRouter;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Unity placement item. Unity loads by itself; the item listens for its placement through
 * UnityAdsRouter and reports ready, error and finish.
 */
public class InterstitialAdItem extends AdItem {
    protected String placementId;

    public InterstitialAdItem(String placementId) {
        this.placementId = placementId;
        UnityAdsRouter.setListener(placementId, new IUnityAdsListener() {
            public void onUnityAdsReady(String s) {
                // Ready and error change state only while Requesting, so events outside a request
                // are ignored.
                if (state == IADTask.ADTask_State.Requesting) onLoaded("");
            }

            public void onUnityAdsStart(String s) {
            }

            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                // A completed playback calls onLoadDone before the close is reported; any other
                // finish goes straight to onClosed.
                if (finishState == UnityAds.FinishState.COMPLETED) onLoadDone();
                onClosed("");
            }

            public void onUnityAdsError(UnityAds.UnityAdsError error, String s) {
                if (state == IADTask.ADTask_State.Requesting) onFailed(String.valueOf(error), 0);
            }
        });
    }

    // 播放结束
    protected void onLoadDone() {
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        // A placement that is already ready is reported loaded at once instead of waiting for a
        // ready event.
        if (UnityAds.isReady(placementId)) onLoaded("");
    }

    @Override
    public void markDirtyForActivity(Activity activity) {
        super.markDirtyForActivity(activity);
        UnityAds.show(activity, placementId);
        onShown();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregisters so later placement events no longer reach this item.
        UnityAdsRouter.setListener(placementId, null);
    }
}
