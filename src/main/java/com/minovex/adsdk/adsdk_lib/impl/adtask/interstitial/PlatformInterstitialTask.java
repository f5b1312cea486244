/*
 * Adapts an AppLovinInterstitial wrapper, created with the app context and unit id, to the item
 * lifecycle. markRequesting preloads it, markDirtyForActivity shows it, and destroy clears the
 * callback and releases it. Wrapper callbacks go to handlers that drop a load outside Requesting
 * and a repeated failure in E_FAIL. Clicks, closes and expanded events are reported directly.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.applovin.AppLovinInterstitial;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.error.SimpleErrorMapper;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class PlatformInterstitialTask extends AdItem {

    AppLovinInterstitial vendorAd = null;
    long mainThreadId = 0;


    public  PlatformInterstitialTask(String adUnitId) {
        vendorAd  = new AppLovinInterstitial(AdSdkManager.getAppContext(), adUnitId);
        mainThreadId = Thread.currentThread().getId();
        attachListener(true);
    }

    /**
     * true to do attach listener
     */
    private void attachListener(boolean state) {
        if (vendorAd == null) {
            return;
        }
        if (state) {
            // onExpanded is handled as a click followed by leaving the application. Impressions
            // are ignored.
            vendorAd.setCallback(new AdEventListener() {

                @Override
                public void onLoaded() {
                    onAdLoaded();
                }

                @Override
                public void onError(String text, int code) {
                    onAdFailedToLoad(text, code);
                }

                @Override
                public void onClicked() {
                    onAdClicked();
                }

                @Override
                public void onClosed() {
                    onAdClosed();
                }

                @Override
                public void onExpanded() {
                    onAdLeftApplication();
                }

                @Override
                public void onImpression() {

                }
            });
        } else {
            vendorAd.setCallback(null);
        }
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        // The wrapper is null only after destroy, so requesting afterwards preloads nothing.
        if (vendorAd != null) {
            vendorAd.preload();
        }
    }

    @Override
    public void markDirtyForActivity(Activity activity) {
        super.markDirtyForActivity(activity);
        // The activity is not passed on: show takes no arguments, and the wrapper was built with
        // the app context.
        if (vendorAd != null) {
            vendorAd.show();
            super.onShown();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
    }

    @Override
    public void destroy() {
        super.destroy();
        // The callback is cleared before the wrapper is released.
        attachListener(false);
        if (vendorAd != null) {
            vendorAd.release();
        }
        vendorAd = null;
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    //   AdEventListener callbacks
    //
    /////////////////////////////////////////////////////////////////////////////
    private void onAdLoaded() {
        // A load arriving in any state other than Requesting is logged and dropped.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning.." +
                    ".." + getClassName() + "[" + (int) getTag() + "]" + " HandleOnAdLoaded while state != ADTask_State.Requesting");
            return;
        }
        long threadId = Thread.currentThread().getId();
        super.onLoaded("");
    }


    public void onAdFailedToLoad(String reason, int errorCode) {
        // Only the first failure is reported. SimpleErrorMapper derives the stored code from the
        // reason text alone, and the numeric code still goes to onFailed.
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage("warning...." + getClassName() + "[" + (int) getTag() + "]" + " 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }
        long threadId = Thread.currentThread().getId();
        setErrorCode(SimpleErrorMapper.toErrorCode(reason) );
        super.onFailed(reason, errorCode);

    }


    public void onAdClosed() {
        long threadId = Thread.currentThread().getId();
        super.onClosed("");
    }

    public void onAdClicked() {
        super.onClicked2();
    }

    public void onAdLeftApplication() {
        // The click is reported before leaving the application, so each expanded event also counts
        // as one click.
        onAdClicked();
        super.onLeavingApplication("");
    }

}
