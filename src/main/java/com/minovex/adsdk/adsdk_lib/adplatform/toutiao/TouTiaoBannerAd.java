/*
 * Requests a banner from the bytedance open ad SDK and hands the returned banner view to
 * initAdViews. buildView creates the TTAdNative and returns no view, which allowsEmptyView
 * permits. addToContainer prepares the load listener, and displayView builds an AdSlot for codeId
 * and starts the request. The released flag, set by destroy, makes late SDK callbacks return
 * without notifying.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.toutiao;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.minovex.adsdk.adsdk_lib.impl.view.BaseAdView;

public class TouTiaoBannerAd extends BaseAdView
{
    boolean autoRefresh = false;
    private TTAdNative adNative;
  
    private TTAdNative.BannerAdListener bannerListener;
    /**
     * Volatile, so a write from destroy on one thread is seen by SDK callbacks delivered on
     * another.
     */
    private volatile boolean released;
    private AdSize2 adSize;
    String codeId;

    public TouTiaoBannerAd(Context context, String codeId, AdSize2 adSize)
    {
        super(context, adSize);
        this.codeId = codeId;
        this.adSize = adSize;

        loadAd(codeId);
    }

    @Override
    protected boolean allowsEmptyView()
    {
        return true;
    }

    @Override
    protected View buildView(Context context, String codeId, AdSize2 adSize)
    {
        adNative= TTAdSdk.getAdManager().createAdNative(context);
        // Cleared each time a new TTAdNative is built, so a rebuilt banner accepts callbacks
        // again.
        released = false;
        return null;
    }

    public void setAutoRefresh(boolean autoRefresh)
    {
        this.autoRefresh = autoRefresh;
    }

    @Override
    protected void addToContainer(View panel)
    {
        bannerListener = new TTAdNative.BannerAdListener()
        {
            @Override
            public void onError(int i, String message)
            {
                if (released)
                    return;
                notifyError(message, i);
             }

            @Override
            public void onBannerAdLoad(TTBannerAd ad)
            {
                if (released)
                    return;
                notifyLoaded();
                // The banner view that reaches initAdViews comes from the SDK, not from buildView.
                initAdViews(ad.getBannerView());
            }

        };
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
        // bannerListener comes from addToContainer and adNative from buildView, so both must have
        // run before this request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 90)
                .build();
        //请求广告，调用load广告接口请求广告
        adNative.loadBannerAd(adSlot, bannerListener);

    }

    @Override
    public void destroy()
    {
        // Set before super.destroy, so callbacks that arrive during or after teardown return
        // early.
        released = true;
        super.destroy();
    }

    @Override
    protected void releaseView(View panel)
    {
    }
}
