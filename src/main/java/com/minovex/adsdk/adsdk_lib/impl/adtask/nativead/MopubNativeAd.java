/*
 * Adapts a platform native ad to AdItem and is its own listener, so callbacks drive the base state
 * methods directly. markRequesting starts the request with show(). Only markDirtyForGroup is
 * overridden, so a ViewGroup receives the ad through showAd while the activity path keeps the base
 * behavior. Failures take their error code from the platform ad rather than from the callback, and
 * a close triggers a group refresh.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import android.content.Context;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.ExtendedAdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.error.MoPubErrorMapper;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class MopubNativeAd extends AdItem implements ExtendedAdEventListener
{
    private AdGroup adManager;
    /**
     * False by Java default. It limits onClicked2 to once per load and is cleared in onClosed.
     */
    private boolean loaded;
    private com.minovex.adsdk.adsdk_lib.adplatform.mopub.MopubNativeAd platformAd;
    public MopubNativeAd(Context context, String adUnitId, int layoutId, AdGroup adManager)
    {
        this.platformAd =  new com.minovex.adsdk.adsdk_lib.adplatform.mopub.MopubNativeAd(context, adUnitId, layoutId);
        this.platformAd.setListener(this);
        this.adManager = adManager;
    }
    @Override
    public void markRequesting()
    {
        super.markRequesting();
        this.platformAd.show();
    }

	@Override
	public void markDirtyForGroup(ViewGroup parentView) {
		super.markDirtyForGroup(parentView);
		this.platformAd.showAd(parentView);
	}

    @Override
    public void destroy()
    {
        super.destroy();
        if(this.platformAd != null)
        {
			this.platformAd.setListener(null);
            this.platformAd.release();
            // Nulling inside the check means a second destroy skips release.
            this.platformAd = null;
        }
    }

	@Override
	public void onReward() {
    	super.onShown();
	}

	@Override
	public void onLoaded() {
        if(this.state != IADTask.ADTask_State.Requesting)
        {

            AdLog.logMessage("warning...." + this.getClassName() + "["+(int) this.getTag()+"] 回调OnAdLoaded while state != ADTask_State.Requesting" );

            return;
        }
        // A load is reported only while Requesting. Otherwise it is logged and ignored.
        super.onLoaded("");
	}

	@Override
	public void onError(String message, int code) {
        if(this.state == IADTask.ADTask_State.E_FAIL)
        {

            AdLog.logMessage("warning...." + this.getClassName() + "["+(int) this.getTag()+"] 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL" );

            return;
        }
        // The SDK error code is mapped from platformAd.getErrorCode(), not from the code argument.
        // The code argument is still passed to onFailed.
        this.setErrorCode(MoPubErrorMapper.toErrorCode(this.platformAd.getErrorCode()));
        super.onFailed(message,code);
	}

	@Override
	public void onClicked() {
    	  if(!this.loaded)
        {
            this.loaded = true;
            this.onClicked2();
        }
	}

	@Override
	public void onImpression() {

	}

	@Override
	public void onClosed() {
    	this.loaded = false;
        this.onClosed("");
        // The refresh runs after the base close handling.
        this.adManager.getGroupSet().RefreshAD();
	}

	@Override
	public void onExpanded() {
		this.onLeavingApplication("");
	}
}
