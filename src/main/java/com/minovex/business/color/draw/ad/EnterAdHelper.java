/*
 * Shows the enter interstitial through InterstitialAd2. It does nothing when the static switch is
 * off or when the inherited first-day rule suppresses ads.
 */
package com.minovex.business.color.draw.ad;

import android.app.Activity;

import com.minovex.business.ads.InterstitialAd2;

public class EnterAdHelper extends InterAdManager{

    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean showEnterAd(Activity activity) {
        if (!enabled) {
            return false;
        }
        if (!shouldShowInterAd()) {
            return false;
        }
        return InterstitialAd2.showInterstitial(activity, "inter01", "enter_coloring_page", null);
    }
}
