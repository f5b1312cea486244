/*
 * Adapts a MoPubView banner to the BaseAdView lifecycle and forwards its load, failure and click
 * events to the base notifications. buildView creates the view with the given ad unit and
 * auto-refresh off. addToContainer registers this object as listener and displayView requests an
 * ad. releaseView detaches the listener, destroys the view and clears the field.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.mopub;

import android.content.Context;
import android.view.View;

import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.minovex.adsdk.adsdk_lib.impl.view.BaseAdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MopubBannerAd extends BaseAdView implements MoPubView.BannerAdListener
{
    private MoPubView bannerView;

    public MopubBannerAd(Context context, AdSize2 adSize, String codeId)
    {
        super(context, adSize);
        loadAd(codeId);
    }

    @Override
    protected View buildView(Context context, String codeId, AdSize2 adSize)
    {
        bannerView = new MoPubView(context);
        bannerView.setAdUnitId(codeId);
        // With auto-refresh off, a new ad arrives only when displayView calls loadAd again.
        bannerView.setAutorefreshEnabled(false);
        return bannerView;
    }

    @Override
    protected void addToContainer(View panel)
    {
        bannerView.setBannerAdListener(this);
    }

    @Override
    protected void onShow(View view)
    {
    }

    @Override
    protected void onHide(View view)
    {
    }

    @Override
    protected void displayView(View panel)
    {
        // The null check covers a displayView call after releaseView has cleared bannerView.
        if (bannerView!=null)
        {
            bannerView.loadAd();
        }
    }

    @Override
    protected void releaseView(View panel)
    {
        if (bannerView !=null)
        {
            bannerView.setBannerAdListener(null);
            bannerView.destroy();
            bannerView = null;
        }
    }
    @Override
    public void onBannerLoaded(MoPubView moPubView)
    {
        notifyLoaded();
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode)
    {
        // The error code's string form becomes the message, and its integer form becomes the code.
        notifyError(moPubErrorCode.toString(), moPubErrorCode .getIntCode());
    }

    @Override
    public void onBannerClicked(MoPubView moPubView)
    {
        notifyClicked();
    }

    @Override
    public void onBannerExpanded(MoPubView moPubView)
    {

    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView)
    {

    }
}
