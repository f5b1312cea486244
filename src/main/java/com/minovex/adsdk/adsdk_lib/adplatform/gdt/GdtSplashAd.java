/*
 * Shows a com.qq.e splash ad inside the adSplash view of whichever Activity the AdConfigManager
 * reports as current. showAd hands the container to initView. displayView fetches the current
 * Activity, makes adSplash visible and constructs a SplashAD with this object as listener, or
 * reports an error when there is no live Activity. SDK callbacks map to notifyClosed, notifyError
 * and notifyClicked. buildView reveals the container and signals through notifyReward, and
 * detachView empties the container and drops the cached Activity.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdResourceIds;
import com.minovex.adsdk.adsdk_lib.impl.AdConfigManager;
import com.minovex.adsdk.adsdk_lib.impl.view.AdControllerAdapter;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashAd extends AdControllerAdapter implements SplashADListener
{
    private Activity activity;
    private AdConfigManager activityProvider;
    private String appId;
    private String posId;

    public GdtSplashAd(AdConfigManager activityProvider,Context context, String appId, String posId)
    {
        super(context);

        this.posId = posId;
        this.appId = appId;
        this.activityProvider = activityProvider;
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
        activity = null;
    }

    @Override
    protected View buildView(Context context, View adView, String codeId)
    {
        adView.setVisibility(View.VISIBLE);
        super.notifyReward();
        return adView;
    }

    public void showAd(View viewGroup)
    {
        initView(viewGroup, posId);
    }

    @Override
    protected void displayView(View adView)
    {
        // After this check activity always equals the provider's current Activity, so each display
        // picks up a change of foreground Activity.
        if (activity!=activityProvider.getCurrentActivity())
        {
            activity = activityProvider.getCurrentActivity();
        }

        if (activity!=null && !activity.isDestroyed())
        {
            // The current Activity's layout must contain a view with the id adSplash.
            View view = activity.findViewById(AdResourceIds.Id.adSplash);
            view.setVisibility(View.VISIBLE);

            new SplashAD((Activity) activity, (ViewGroup) view, appId, posId, this, 3000);
        }
        else
        {
            // Failures found here and SDK failures from onNoAD both reach callers through
            // reportError.
            reportError(new AdError(-1, " activity is null or destroyed"));
        }
    }

    public void onADDismissed()
    {
        notifyClosed();
    }

    public void onNoAD(AdError adError)
    {
        reportError(adError);
    }

    public void reportError(AdError adError)
    {
        notifyError(adError.getErrorMsg(), adError.getErrorCode());
    }

    public void onADPresent()
    {
    }

    public void onADClicked()
    {
        notifyClicked();
    }

    @Override
    public void onADTick(long l)
    {

    }

    @Override
    public void onADExposure()
    {

    }

}
