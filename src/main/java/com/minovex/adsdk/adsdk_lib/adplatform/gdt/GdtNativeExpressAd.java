/*
 * Loads one native express ad from the com.qq.e SDK and places its view into a caller's container.
 * showAd hands the container to initView. displayView creates a NativeExpressAD with full width,
 * automatic height and muted Wi-Fi-only autoplay, then requests one ad with this object as
 * listener. onADLoaded keeps the returned view, destroying any earlier one, reports the load and
 * passes the view to initAdViews. buildView renders that view into the cleared container, and
 * detachView removes and destroys it and drops the loader.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.gdt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.minovex.adsdk.adsdk_lib.impl.view.BaseAdController;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtNativeExpressAd extends BaseAdController implements NativeExpressAD.NativeExpressADListener
{
    private NativeExpressAD nativeExpressAd;
    private NativeExpressADView adView;
    private String appId;
    private String posId;

    public GdtNativeExpressAd(Context context, String appId, String posId)
    {
        super(context);

        this.appId = appId;
        this.posId = posId;
    }

    @Override
    protected boolean allowsEmptyView()
    {
        return true;
    }

    @Override
    protected void detachView(View view)
    {
        if (adView!=null)
        {
            ViewParent parent = adView.getParent();
            if (parent!=null)
            {
                ((ViewGroup)parent).removeView(adView);
            }
            adView.destroy();
        }
        // adView is destroyed above but keeps its reference until onADLoaded replaces it; only the
        // loader reference is cleared.
        nativeExpressAd = null;
    }

    @Override
    protected View buildView(Context context, View container, String codeId)
    {
        ViewGroup viewGroup = (ViewGroup) container;
        viewGroup.removeAllViews();
        viewGroup.setVisibility(View.VISIBLE);

        // adView must already hold a loaded ad from onADLoaded, because it is used here without a
        // null check.
        adView.setVisibility(View.VISIBLE);
        //调用render方法后sdk才会开始展示广告
        adView.render();

        viewGroup.addView(adView);
        return viewGroup;
    }

    public void showAd(View parent)
    {
        initView(parent, posId);
    }

    @Override
    protected void displayView(View view)
    {
        nativeExpressAd = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), appId, posId,this);
        nativeExpressAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                .setAutoPlayMuted(true)
                .build());

        nativeExpressAd.loadAD(1);
    }

    public void onNoAD(AdError adError)
    {
        notifyError(adError.getErrorMsg(), adError.getErrorCode());
    }

    public void onADLoaded(List<NativeExpressADView> list)
    {
        if (adView!=null)
        {
            adView.destroy();
        }
        // displayView requests a single ad, so the first element of the list is the one to show.
        adView = list.get(0);

        notifyLoaded();
        initAdViews(adView);
    }
    public void onADExposure(NativeExpressADView nativeExpressADView)
    {
       // An exposure is reported through notifyReward, and a click through notifyClicked below.
       notifyReward();
    }

    public void onADClicked(NativeExpressADView nativeExpressADView)
    {
       notifyClicked();
    }


    public void onADClosed(NativeExpressADView nativeExpressADView)
    {

    }


    public void onADLeftApplication(NativeExpressADView nativeExpressADView)
    {

    }


     public void onRenderFail(NativeExpressADView nativeExpressADView)
    {
    }

    public void onRenderSuccess(NativeExpressADView nativeExpressADView)
    {
    }

     public void onADOpenOverlay(NativeExpressADView nativeExpressADView)
    {

    }

    public void onADCloseOverlay(NativeExpressADView nativeExpressADView)
    {

    }
}
