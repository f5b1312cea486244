/*
 * Wraps a platform native express ad and serves as its own event listener. The platform's
 * callbacks therefore land directly on these overrides, which call AdItem's state methods.
 * markRequesting starts the request with show(), and the markDirty overrides display the ad in the
 * activity's ad parent view or a given ViewGroup. The group refresh happens on impression rather
 * than on close, and failures reach onFailed without setting a mapped error code.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdResourceIds;
import com.minovex.adsdk.adsdk_lib.adplatform.gdt.GdtNativeExpressAd;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.ExtendedAdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class GdtNativeAd extends AdItem implements ExtendedAdEventListener
{
    private AdGroup adManager;
    private GdtNativeExpressAd platformAd;
    private boolean loaded = false;

    public GdtNativeAd(Context context, String appId, String adUnitId, AdGroup adManager)
    {
        this.platformAd =  new GdtNativeExpressAd(context, appId, adUnitId);
        this.adManager = adManager;
        // Passing this registers the overrides below as the platform ad's callbacks.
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
        // findViewById gives null if the layout has no adParent view, and showAd then receives
        // null.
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
    }

    @Override
    public void onLoaded() {
        // this.onLoaded("") calls the base class's String overload, not this no-arg override, so
        // there is no recursion. A load outside Requesting is logged and dropped.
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
        // A failure that arrives when the state is already E_FAIL is logged and skipped, so
        // onFailed runs once.
        if(this.state == IADTask.ADTask_State.E_FAIL)
        {

            AdLog.logMessage("warning...." + this.getClassName() + "["+(int) this.getTag()+"] 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL" );

            return;
        }
        super.onFailed(message,code);
    }

    @Override
    public void onClicked() {
        // Forwards onClicked2 once per load. onClosed and destroy clear the flag.
        if(!this.loaded)
        {
            this.loaded = true;
            this.onClicked2();
        }
    }

    @Override
    public void onImpression() {
        GdtNativeExpressAd gdtNativeExpressAd = this.platformAd;
        // On impression the group set is told to close and then refresh its ads, in that order.
        this.adManager.getGroupSet().CloseAD();
        this.adManager.getGroupSet().RefreshAD();

    }

    @Override
    public void onClosed() {
        this.loaded = false;
        this.onClosed("");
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
            // The listener is cleared before release, so a destroyed item gets no callbacks.
            this.platformAd.setListener(null);
            this.platformAd.release();
        }
        this.platformAd = null;
        this.loaded = false;
    }
}
