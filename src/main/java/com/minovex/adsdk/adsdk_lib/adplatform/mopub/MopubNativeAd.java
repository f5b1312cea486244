/*
 * Loads a MoPub static native ad and renders it into a caller's container with the layout passed
 * to the constructor. The constructor maps that layout's ad ids through a ViewBinder and registers
 * a static renderer. showAd hands the container to initView, and displayView calls makeRequest.
 * onNativeLoad stores the ad, attaches impression and click listeners and calls notifyLoaded,
 * after which buildView fills the container from the stored ad. detachView destroys the ad and the
 * loader and clears the binder.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.mopub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdResourceIds;
import com.minovex.adsdk.adsdk_lib.impl.view.BaseAdController;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

public class MopubNativeAd extends BaseAdController implements MoPubNative.MoPubNativeNetworkListener
{
    private MoPubNative moPubNative;
    private NativeAd nativeAd;
    private NativeErrorCode errorCode;
    private String adUnitId;

    private ViewBinder viewBinder;


    public MopubNativeAd(Context context, String adUnitId, int layoutId)
    {
        super(context);
        this.adUnitId = adUnitId;
        // Passing this as listener means onNativeLoad and onNativeFail receive the result of every
        // makeRequest.
        moPubNative = new MoPubNative(context, adUnitId, this);

        viewBinder = new ViewBinder.Builder(layoutId)
                .mainImageId(AdResourceIds.Id.adMediaView)
                .iconImageId(AdResourceIds.Id.adIconImg)
                .titleId(AdResourceIds.Id.adTitleTv)
                .textId(AdResourceIds.Id.adDescTv)
                .callToActionId(AdResourceIds.Id.adBtn)
                .privacyInformationIconImageId(AdResourceIds.Id.adChoices)
                .build();
      MoPubStaticNativeAdRenderer sdkRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        moPubNative.registerAdRenderer(sdkRenderer);
    }

    @Override
    protected void detachView(View adView)
    {
        if (adView!=null)
        {
            ViewGroup viewGroup = (ViewGroup) adView;
            viewGroup.removeAllViews();
        }
        if (nativeAd!=null)
        {
            nativeAd.setMoPubNativeEventListener(null);
            nativeAd.destroy();
        }
        nativeAd = null;

        if (moPubNative!=null)
        {
            moPubNative.destroy();
        }
        moPubNative = null;
        // With moPubNative and viewBinder cleared, this instance cannot load or render again, so a
        // new one is needed after detachView.
        viewBinder = null;
    }

    @Override
    protected boolean allowsEmptyView()
    {
        return true;
    }

    @Override
    protected View buildView(Context context, View adView, String codeId)
    {
        // Before a load succeeds, or after detachView, nothing is rendered and the container is
        // returned as it was.
        if (viewBinder != null && nativeAd != null)
        {
            ViewGroup viewGroup = (ViewGroup) adView;
            viewGroup.removeAllViews();

            AdapterHelper adapterHelper = new AdapterHelper(context, 0, 10);
            View view = adapterHelper.getAdView(null, viewGroup, nativeAd, viewBinder);
            viewGroup.addView(view);
        }

        return adView;
    }

    @Override
    protected void displayView(View adView)
    {
        moPubNative.makeRequest();
    }

    public void showAd(View parent)
    {
        initView(parent, adUnitId);
     }

    @Override
    public void onNativeLoad(NativeAd nativeAd)
    {
        this.nativeAd = nativeAd;
        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener()
        {
            @Override
            public void onImpression(View view)
            {
                notifyReward();
            }

            @Override
            public void onClick(View view)
            {
                // A click is reported as a click followed by a close.
                notifyClicked();
                notifyClosed();
            }
        });
        notifyLoaded();
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode)
    {
        // The last failure is kept so getErrorCode can return it; a later success does not clear
        // it.
        this.errorCode = errorCode;
        notifyError(errorCode.toString(), errorCode.getIntCode());
    }

    public NativeErrorCode getErrorCode()
    {
        return errorCode;
    }
}
