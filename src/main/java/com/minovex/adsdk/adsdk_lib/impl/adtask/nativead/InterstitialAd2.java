/*
 * Wraps a feed ad created for the host group's set id and ad unit, and acts as its listener, so
 * callbacks arrive on these overrides and drive AdItem's state. markRequesting starts the request
 * with show(), and the markDirty overrides display the ad in the activity's ad parent view or a
 * given ViewGroup. A close is reported without a group refresh, and several callbacks also write
 * Android error-level log lines under the tag "tag".
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdResourceIds;
import com.minovex.adsdk.adsdk_lib.adplatform.toutiao.TouTiaoFeedAd;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.ExtendedAdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class InterstitialAd2 extends AdItem implements ExtendedAdEventListener
{
    private AdGroup adManager;
    private TouTiaoFeedAd platformAd;
    private boolean loaded = false;
    public InterstitialAd2(Context context, String adUnitId, AdGroup adManager)
    {
        // The set id comes from the host group, so each platform ad is tied to that group's set.
        this.platformAd =  new TouTiaoFeedAd(context,adManager.getSetId(),adUnitId);
        this.adManager = adManager;
        this.platformAd.setListener(this);
    }
    @Override
    public void markRequesting()
    {
        super.markRequesting();
        this.platformAd.show();
    }

    @Override
    public void markDirtyForActivity(Activity activity) {
        super.markDirtyForActivity(activity);
        // The adParent lookup yields null when the activity layout has no such view.
        View adParent = activity.findViewById(AdResourceIds.Id.adParent);
        this.platformAd.showAd(adParent);

    }

    @Override
    public void markDirtyForGroup(ViewGroup parentView) {
        super.markDirtyForGroup(parentView);
        this.platformAd.showAd(parentView);
    }

    @Override
    public void onReward() {
        super.onShown();
        Log.e("tag", "onAdShow");
    }

    @Override
    public void onLoaded() {
        // A load is forwarded only while Requesting. onLoaded("") resolves to the base String
        // overload, not to this method.
        if(this.state != IADTask.ADTask_State.Requesting)
        {

            AdLog.logMessage("warning...." + this.getClassName() + "["+(int) this.getTag()+"] 回调OnAdLoaded while state != ADTask_State.Requesting" );

            return;
        }
        Thread.currentThread().getId();

        this.onLoaded("");
    }

    @Override
    public void onError(String message, int code) {
        // A failure that arrives after E_FAIL is logged and dropped. No error code is set before
        // onFailed here.
        if(this.state == IADTask.ADTask_State.E_FAIL)
        {

            AdLog.logMessage("warning...." + this.getClassName() + "["+(int) this.getTag()+"] 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL" );

            return;
        }
        super.onFailed(message,code);
    }

    @Override
    public void onClicked() {
        // Example: the first click in a load calls onClicked2, and later clicks are ignored until
        // onClosed clears the flag.
        if(!this.loaded)
        {
            this.loaded = true;
            this.onClicked2();
        }
    }

    @Override
    public void onImpression() {
        Log.e("tag", "onAdOpened");
    }

    @Override
    public void onClosed() {
        // The flag is cleared before the close is reported, so the next load can forward a click
        // again.
        this.loaded = false;
        this.onClosed("");
        Log.e("tag", "onAdClosed");
    }

    @Override
    public void onExpanded() {
        this.onLeavingApplication("");
    }

    @Override
    public void destroy()
    {
        super.destroy();
        if(this.platformAd != null){
            // Removing the listener before release keeps callbacks away from a destroyed item.
            this.platformAd.setListener(null);
            this.platformAd.release();
        }

        this.platformAd = null;
        this.loaded = false;

    }



}
