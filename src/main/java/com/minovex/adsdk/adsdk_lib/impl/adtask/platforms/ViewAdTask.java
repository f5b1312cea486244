/*
 * Wraps a TouTiaoBannerAd view ad for the item lifecycle; it can show either on an activity or
 * inside a parent ViewGroup. The constructor needs an activity: it uses the config manager's
 * current one or, when there is none, a ProxyActivity attached to the application. markRequesting
 * refreshes the ad, both markDirty methods show it and set displayState to 1, and onDetached hides
 * it and moves displayState from 1 to 0. Wrapper onClosed ends a display cycle through onAdOpened,
 * and onExpanded reports a click and leaving the application. loadReported limits click reports to
 * one per cycle.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.platforms;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.ProxyActivity;
import com.minovex.adsdk.adsdk_lib.adplatform.toutiao.TouTiaoBannerAd;
import com.minovex.adsdk.adsdk_lib.impl.AdConfigManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class ViewAdTask extends AdItem {
    private TouTiaoBannerAd adPlatformAd;

    long mainThreadId = 0;
    /**
     * Set by the first click report in a cycle and cleared when onAdOpened ends the cycle.
     */
    boolean loadReported = false;
    /**
     * Only onDetached moves it from 1 to 0, and onAdOpened resets it to -1.
     */
    int displayState = -1;// -1:idle; 1 : in-display; 0 : detached from parent

    public ViewAdTask(AdConfigManager configManager, String adUnitId, AdSize2 adSize) {
        Activity activity = configManager.getCurrentActivity();
        // With no current activity, a ProxyActivity is created and attached to the application and
        // app context so the banner can still be built.
        if (activity == null) {
            activity = new ProxyActivity();
            ((ProxyActivity) activity).attachHost(AdSdkManager.getApplication(), AdSdkManager.getAppContext());
        }
        adPlatformAd = new TouTiaoBannerAd(activity, adUnitId, adSize);
        mainThreadId = Thread.currentThread().getId();
        attachListener(true);
    }

    /**
     * true to do attach listener
     */
    private void attachListener(boolean state) {
        if (adPlatformAd == null) {
            return;
        }
        if (state) {
            // The mapping is crossed: onClosed goes to onAdOpened, which ends the cycle and
            // reports closed, and onExpanded goes to onAdClosed, which reports a click and leaving
            // the application. Impressions are ignored.
            adPlatformAd.setListener(new AdEventListener() {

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
                    onAdOpened();
                }

                @Override
                public void onExpanded() {
                    onAdClosed();
                }

                @Override
                public void onImpression() {

                }
            });
        } else {
            adPlatformAd.setListener(null);
        }
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        if (adPlatformAd != null) {
            // The wrapper is null only after destroy, so requesting afterwards refreshes nothing.
            adPlatformAd.refresh();
        }
    }

    @Override
    public void markDirtyForActivity(Activity activity) {
        // A null activity returns before the base marking, so nothing changes.
        if (activity == null) {
            return;
        }
        super.markDirtyForActivity(activity);
        if (adPlatformAd != null) {
            displayState = 1;
            // Shows with the activity and a null parent; markDirtyForGroup passes the opposite
            // pair.
            adPlatformAd.show(activity, null);
            super.onShown();
        }
    }

    @Override
    public void markDirtyForGroup(ViewGroup parent) {
        // A null parent returns before the base marking, so nothing changes.
        if (parent == null) {
            return;
        }
        super.markDirtyForGroup(parent);
        if (adPlatformAd != null) {
            displayState = 1;
            adPlatformAd.show(null, parent);
            super.onShown();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        if (adPlatformAd != null) {
            // Only an in-display ad moves to detached, and an idle ad stays at -1. hide is called
            // in both cases.
            if (displayState == 1) {
                displayState = 0;
            }
            adPlatformAd.hide();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The listener is cleared before the wrapper is destroyed and dropped.
        attachListener(false);
        if (adPlatformAd != null) {
            adPlatformAd.destroy();
        }
        adPlatformAd = null;
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    //   AdEventListener callbacks
    //
    /////////////////////////////////////////////////////////////////////////////
    public void onAdLoaded() {
        // A load arriving in any state other than Requesting is logged and dropped.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning.." +
                    ".." + getClassName() + "[" + (int) getTag() + "]" + " 回调OnAdLoaded while state != ADTask_State.Requesting");
            return;
        }
        super.onLoaded("");
    }

    public void onAdFailedToLoad(String reason, int errorCode) {
        // Only the first failure is reported, and a repeat while already in E_FAIL is logged and
        // ignored.
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage("warning...." + getClassName() + "[" + (int) getTag() + "]" + " 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }
        super.onFailed(reason, errorCode);
    }


    public void onAdClicked() {
        // Every click goes through notifyLoaded, so only the first click in a display cycle
        // reaches onClicked2.
        notifyLoaded();
    }

    // reports the click only once per display
    private void notifyLoaded() {
        if (!loadReported) {
            loadReported = true;
            super.onClicked2();
        }
    }

    public void onAdClosed() {
        // This counts as a click only if none has been reported yet in this cycle, then always
        // reports leaving the application.
        notifyLoaded();
        super.onLeavingApplication("");
    }

    public void onAdOpened() {
        // Clearing loadReported lets the next display cycle report one new click.
        loadReported = false;
        displayState = -1; // back to idle
        super.onClosed("");
    }

    public void setAutoLoad(boolean enable) {
        // The value goes straight to the wrapper, and the call does nothing after destroy.
        if (adPlatformAd != null) {
            adPlatformAd.setAutoRefresh(enable);
        }
    }

}
