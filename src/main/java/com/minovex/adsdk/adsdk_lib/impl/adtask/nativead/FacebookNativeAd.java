/*
 * Adapts a platform native ad object to AdItem for one ad unit and layout, through an anonymous
 * listener created in the constructor. Listener callbacks go to private handlers that call the
 * base state methods. markRequesting starts the request with show(). The markDirty overrides bind
 * the ad to the activity's ad parent view or to a given ViewGroup. A close clears the click flag
 * and refreshes the owning group's set, and destroy detaches the listener and releases the
 * platform ad.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdResourceIds;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.ExtendedAdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.error.ServerErrorMapper;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class FacebookNativeAd extends AdItem
{
    /**
     * Used only on close, to refresh the group set.
     */
    private AdGroup adManager;
    private com.minovex.adsdk.adsdk_lib.adplatform.facebook.FacebookNativeAd platformAd;
    /**
     * Forwards onClicked2 at most once per load. onAdClosed and destroy reset it.
     */
    private boolean loaded = false;
    public FacebookNativeAd(Context context, String adUnitId, int layoutId, AdGroup adManager)
    {
        this.platformAd =  new com.minovex.adsdk.adsdk_lib.adplatform.facebook.FacebookNativeAd(context, adUnitId, layoutId);
        this.adManager = adManager;
        this.platformAd.setListener(this.createListener());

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
        // The adParent lookup can return null if the activity layout lacks that id. The result
        // goes straight to bindAd.
        View root = activity.findViewById(AdResourceIds.Id.adParent);
		this.platformAd.bindAd(root);
        
	}

	@Override
	public void markDirtyForGroup(ViewGroup parentView) {
		super.markDirtyForGroup(parentView);
		this.platformAd.bindAd(parentView);
	}

    private void startLoading()
    {
        // Example: two onClicked callbacks in one load call onClicked2 once. After a close, the
        // next click calls it again.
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
        // A load is reported only while the state is Requesting. Any other load callback is logged
        // and discarded.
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
        // A repeated failure after E_FAIL is logged and ignored, so the first error code stays.
        if(this.state == IADTask.ADTask_State.E_FAIL)
        {

            AdLog.logMessage("warning...." + this.getClassName() + "["+(int) this.getTag()+"] 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL" );

            return;
        }

        // The message and code are mapped to the SDK error code before onFailed reports the
        // failure.
        this.setErrorCode(ServerErrorMapper.toErrorCode(message, code));
        
        this.onFailed(message,code);
    }
    private void onAdClosed()
    {
        this.loaded = false;
        this.onClosed("");
    }
    @Override
    public void destroy()
    {
        super.destroy();
        // Clearing the listener before release stops callbacks into a destroyed item. The null
        // check makes a repeat destroy a no-op for the platform ad.
        if(this.platformAd != null){
			this.platformAd.setListener(null);
			this.platformAd.release();
		}
        this.platformAd = null;
        this.loaded = false;
    }

	private ExtendedAdEventListener createListener() {
		return new ExtendedAdEventListener()
		{

			@Override
			public void onReward()
            {
                FacebookNativeAd.this.onShown();
			}

			@Override
			public void onLoaded() {
				FacebookNativeAd.this.onAdLoaded();
			}

			@Override
			public void onImpression() {
			}

			@Override
			public void onError(String message, int code) {
				FacebookNativeAd.this.onAdFailed(message, code);
			}

			@Override
			public void onClicked() {
				// A platform click goes straight into the once-per-load guard in startLoading.
				FacebookNativeAd.this.startLoading();
			}

			@Override
			public void onClosed() {
				FacebookNativeAd.this.onAdClosed();
                // The refresh is requested only after onAdClosed has reported the close.
                FacebookNativeAd.this.adManager.getGroupSet().RefreshAD();
			}

			@Override
			public void onExpanded() {
                FacebookNativeAd.this.onAdClicked();

			}
		};
	}


}
