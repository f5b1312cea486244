/*
 * Adapts a platform native ad object to the AdItem lifecycle for one ad unit and layout. The
 * constructor builds the platform ad and attaches an anonymous listener. The listener routes each
 * callback to a private handler, and the handlers drive AdItem's state methods. markRequesting
 * starts the platform request with show(), and the two markDirty overrides render the ad into the
 * activity's ad parent view or into a given ViewGroup. A close resets the click flag and asks the
 * owning group's set to refresh. destroy detaches the listener and releases the platform ad.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdResourceIds;
import com.minovex.adsdk.adsdk_lib.adplatform.admob.AdMobNativeAd;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.ExtendedAdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.error.ErrorMapper;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class AdmobNativeAd extends AdItem
{
    /**
     * Used only on close, to reach the group set and call RefreshAD.
     */
    private AdGroup adManager;
    private AdMobNativeAd platformAd;
    /**
     * Limits onClicked2 to once per load. The first listener onClicked sets it, and onAdClosed and
     * destroy clear it.
     */
    private boolean loaded = false;
	private int layoutId = -1;
    public AdmobNativeAd(Context context, String adUnitId, int layoutId, AdGroup adManager)
    {
        this.platformAd =  new AdMobNativeAd(context, adUnitId, layoutId);
        this.adManager = adManager;
		this.platformAd.setListener(createListener());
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
		// findViewById returns null when the activity layout has no view with the adParent id, and
		// renderAd then receives that null.
		View adParent = activity.findViewById(AdResourceIds.Id.adParent);
		this.platformAd.renderAd(adParent);
	}

	@Override
	public void markDirtyForGroup(ViewGroup parentView) {
		super.markDirtyForGroup(parentView);
		this.platformAd.renderAd(parentView);
	}
    private void onLoadStarted()
    {
        this.startLoading();
    }
    private void startLoading()
    {
        // Example: the first onClicked sets the flag and calls onClicked2. A second onClicked
        // before any close does nothing. After onAdClosed clears the flag, the next onClicked is
        // forwarded again.
        if(!this.loaded)
        {
            this.loaded = true;
            this.onClicked2();
        }
    }

    private void onAdClicked()
    {
        this.onLeavingApplication("");
    }
    private void onAdLoaded()
    {
        // A load callback that arrives outside Requesting is logged and dropped, so only a request
        // in progress reports onLoaded.
        if(this.state != IADTask.ADTask_State.Requesting)
        {

            AdLog.logMessage("warning...." + this.getClassName() + "["+(int) this.getTag()+"] 回调OnAdLoaded while state != ADTask_State.Requesting" );

            return;
        }
        Thread.currentThread().getId();

        this.onLoaded("");
    }
    private void onAdFailed(String message, int code)
    {
        // A further failure after the state is already E_FAIL is logged and ignored, so the error
        // code is not overwritten.
        if(this.state == IADTask.ADTask_State.E_FAIL)
        {

            AdLog.logMessage("warning...." + this.getClassName() + "["+(int) this.getTag()+"] 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL" );

            return;
        }
        // The error code is set before onFailed runs, so it is already in place when the failure
        // is reported.
        this.setErrorCode(ErrorMapper.toErrorCode(message, code));
        this.onFailed(message,code);
    }
    private void onAdClosed()
    {
        this.loaded = false;
		this.layoutId =-1;
        this.onClosed("");
    }
    @Override
    public void destroy()
    {
        super.destroy();

        // The listener is removed before release so that no callback reaches this item during or
        // after release. The null check lets a second destroy skip both calls.
        if(this.platformAd != null) {
			this.platformAd.setListener(null);
			this.platformAd.release();
		}
        this.platformAd = null;
        this.loaded = false;

		this.layoutId = -1;
    }
	/**
	 * onReward reports shown, onClicked goes through the once-per-load click guard, onExpanded
	 * reports leaving the application, and onImpression does nothing.
	 */
	private ExtendedAdEventListener createListener() {
		return new ExtendedAdEventListener()
		{

			@Override
			public void onReward()
            {
                AdmobNativeAd.this.onShown();
			}

			@Override
			public void onLoaded() {
				AdmobNativeAd.this.onAdLoaded();
			}

			@Override
			public void onImpression() {
			}

			@Override
			public void onError(String message, int code) {
				AdmobNativeAd.this.onAdFailed(message, code);
			}

			@Override
			public void onClicked() {
				AdmobNativeAd.this.onLoadStarted();
			}

			@Override
			public void onClosed() {
				AdmobNativeAd.this.onAdClosed();
                // The close is reported first, and then the group set is asked to refresh.
                AdmobNativeAd.this.adManager.getGroupSet().RefreshAD();
			}

			@Override
			public void onExpanded() {
                AdmobNativeAd.this.onAdClicked();

			}
		};
	}
}
