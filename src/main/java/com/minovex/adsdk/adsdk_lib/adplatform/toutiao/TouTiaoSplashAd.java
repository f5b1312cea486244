/*
 * Loads a splash ad from the bytedance open ad SDK and moves its view into a caller's container.
 * showAd hands the container to initView, and displayView requests a splash ad for codeId.
 * onSplashAdLoad registers this object for interaction events, stores the ad and signals through
 * notifyReward. buildView then places the ad's splash view in the cleared container. Clicks,
 * skips, time-outs and errors map to notifyClicked, notifyClosed and notifyError.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.toutiao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.minovex.adsdk.adsdk_lib.impl.view.AdControllerAdapter;

public class TouTiaoSplashAd extends AdControllerAdapter implements TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener
{
    private TTSplashAd splashAd;
    private String codeId;
    private TTAdNative adNative;


    public TouTiaoSplashAd(Context context, String codeId)
    {
        super(context);

        this.codeId = codeId;
        adNative= TTAdSdk.getAdManager().createAdNative(context);
    }

    @Override
    protected boolean allowsEmptyView()
    {
        return true;
    }

    @Override
    protected void detachView(View adView)
    {
        if (adView!=null)
        {
            ViewGroup viewGroup = (ViewGroup) adView;
            viewGroup.removeAllViews();
        }
        // splashAd must already be set by onSplashAdLoad when detachView runs, because it is used
        // here without a null check.
        splashAd.setSplashInteractionListener(null);
        splashAd = null;
        adNative = null;
    }

    @Override
    protected View buildView(Context context, View adView, String codeId)
    {
        ViewGroup viewGroup = (ViewGroup) adView;
        viewGroup.removeAllViews();
        viewGroup.setVisibility(View.VISIBLE);

        View view = splashAd.getSplashView();
        // A view can have only one parent, and addView throws if it already has one, so the view
        // is first removed from any earlier container.
        if (view.getParent()!=null)
        {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }

        view.setVisibility(View.VISIBLE);
        viewGroup.addView(view);

        return viewGroup;
    }

    public void showAd(View parent)
    {
        initView(parent, codeId);
    }

    @Override
    protected void displayView(View adView)
    {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(1080, 1920)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setOrientation(2)
                .build();
        adNative.loadSplashAd(adSlot, this, 3000);
    }

    public void onAdClicked(View view, int i)
    {
        notifyClicked();
    }

    public void onAdShow(View view, int i)
    {
    }

    public void onAdSkip()
    {
        // Skipping and the countdown ending both close the splash through notifyClosed.
        notifyClosed();
    }

    public void onAdTimeOver()
    {
        notifyClosed();
    }


    public void onError(int i, String s)
    {
        notifyError(s,i);
    }

    public void onSplashAdLoad(TTSplashAd ad)
    {
        // A null ad is ignored and sends no notification, so the caller hears nothing for this
        // load.
        if (ad == null)
        {
            return;
        }

        ad.setSplashInteractionListener(this);
        this.splashAd = ad;
        notifyReward();
    }

    public void onTimeout()
    {
        notifyError("onTimeout", -1);
    }
}
