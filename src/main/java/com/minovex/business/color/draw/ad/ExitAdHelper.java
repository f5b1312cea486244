/*
 * Shows the exit interstitial for one activity. It is gated by an instance switch and the
 * inherited first-day rule, and it remembers whether the last request displayed an ad.
 */
package com.minovex.business.color.draw.ad;

import android.app.Activity;

import com.minovex.business.ads.InterstitialAd2;

public class ExitAdHelper extends InterAdManager{
    private Activity activity;

    private boolean enabled = true;
    private boolean shown = false;

    public ExitAdHelper(Activity activity) {
        this.activity = activity;
    }

    public void disableExitAd() {
        enabled = false;
    }

    public boolean showExitAd(InterstitialAd2.InterstitialCloseListener listener) {
        if (!enabled) {
            return false;
        }
        if (!shouldShowInterAd()) {
            return false;
        }
        return InterstitialAd2.showInterstitial(activity, "inter01", "exit_coloring_page", listener);
    }

    public boolean requestExitAd(InterstitialAd2.InterstitialCloseListener listener) {
        // Stores the outcome for getShown. A blocked or failed show stores false, which overwrites
        // any earlier true.
        shown = showExitAd(listener);
        return shown;
    }

    public boolean getShown() {
        return shown;
    }
}
