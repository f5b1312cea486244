/*
 * Shows an interstitial through a throwaway handle. It checks ad-free state, loaded content and
 * spacing in that order. A close listener is bound only when one is given. It then shows the ad
 * and records the time on success.
 */
package com.minovex.business.ads;

import android.app.Activity;

import com.debug.log.Logger;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;

/**
 * Interstitial placement.
 */
public class InterstitialAd2 extends BaseAd {
    public interface InterstitialCloseListener {
        void onAdClosed();
    }

    public InterstitialAd2(String adId) {
        super(adId);
    }

    /**
     * Returns true only when an ad was shown. Ad-free users, a placement with nothing loaded and
     * the frequency limit all give false; a placement with nothing loaded starts loading.
     */
    public static boolean showInterstitial(Activity activity, String adId, String source, final InterstitialCloseListener listener) {
        final InterstitialAd2 ad = new InterstitialAd2(adId);
        IADGroupSet set = ad.getGroupSet();
        if (set == null || AdConfig.isAdDisabled()) {
            return false;
        }
        // With nothing loaded, a request starts but this call still returns false; the caller has
        // to try again later.
        if (!set.IsCanShowAD()) {
            set.StartRequest();
            return false;
        }
        if (!InterFrequencyLimiter.getInstance().canShowNow()) {
            Logger.log("InterAd", "skip " + source + ": interval not elapsed");
            return false;
        }
        // Binding before ShowAD lets the close event reach this handle; the handle unbinds itself
        // on close, before calling the listener.
        if (listener != null) {
            ad.closeListener = new Callback2<String>() {
                @Override
                public void action(String taskId) {
                    ad.unbindNotify();
                    listener.onAdClosed();
                }
            };
            ad.bindNotify();
        }
        set.ShowAD(activity);
        // If the set is not showing right after ShowAD, the attempt fails and the handle is
        // unbound so the shared list doesn't keep it.
        if (!set.IsShowing()) {
            ad.unbindNotify();
            return false;
        }
        // Time is recorded only for a shown ad, so failed attempts don't delay the next allowed
        // one.
        InterFrequencyLimiter.getInstance().markShown();
        Logger.log("InterAd", "show " + source);
        return true;
    }

    public static void closeInterstitial(String adId) {
        close(adId);
    }
}
