/*
 * Wraps the com.qq.e BannerView as a banner inside the BaseAdView lifecycle. The constructor puts
 * appId into adUnitId and then calls loadAd. buildView creates the BannerView from an Activity,
 * the size object and both ids. addToContainer attaches a listener, displayView starts the SDK
 * load, and releaseView detaches the listener and destroys the view. refresh2 changes the refresh
 * setting once a view exists.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.minovex.adsdk.adsdk_lib.impl.view.BaseAdView;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class GdtBannerAd extends BaseAdView
{
    BannerView bannerView;
    String adUnitId;

    public GdtBannerAd(Context context, String appId, String codeId, AdSize2 adSize)
    {
        super(context, adSize);
        // Assigned before loadAd, so adUnitId is already set for anything that call triggers.
        this.adUnitId = appId;

        loadAd(codeId);
    }

    @Override
    protected View buildView(Context context, String codeId, AdSize2 adSize)
    {
        // The context must be an Activity and adSize.createAd must return an ADSize, as
        // GdtBannerConfig does; otherwise the casts throw ClassCastException.
        bannerView= new BannerView((Activity) context,(ADSize) adSize.createAd(), adUnitId, codeId);

        return bannerView;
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
    protected void addToContainer(View panel)
    {
        bannerView.setADListener(new BannerADListener()
        {
            @Override
            public void onNoAD(AdError adError)
            {

            }

            @Override
            public void onADReceiv()
            {

            }

            @Override
            public void onADExposure()
            {

            }

            @Override
            public void onADClosed()
            {

            }

            @Override
            public void onADLeftApplication()
            {

            }

            @Override
            public void onADClicked()
            {

            }
        });
    }

    @Override
    protected void displayView(View panel)
    {
        bannerView.loadAD();
    }

    @Override
    protected void releaseView(View panel)
    {
        // Clearing the listener first leaves the destroyed view with no reference back to this
        // object.
        bannerView.setADListener(null);
        bannerView.destroy();
    }

    public void refresh2()
    {
        // bannerView is null until buildView has run, so an earlier call does nothing.
        if (bannerView!=null)
        {
            bannerView.setRefresh(0);
        }
    }
}
