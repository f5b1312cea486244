/*
 * Static helpers that keep the consent choice and a shown flag in preferences, switch analytics on
 * or off, and open the legal pages through a VIEW intent.
 */
package com.minovex.business.gdpr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.debug.log.Logger;
import com.minovex.analytics.Analytics;
import com.minovex.consent.ConsentManager;
import com.minovex.library.base.PrefsUtils;

public class GdprHelper {

    public static void setUserState(int user_state) {
        PrefsUtils.put("pref_key_gdpr_user_state", user_state);
    }

    /**
     * Returns -1 when nothing was stored. GdprActivity writes 1 on accept and 0 on back.
     */
    public static int getUserState() {
        return PrefsUtils.get("pref_key_gdpr_user_state", -1);
    }

    public static void markGdprShown() {
        PrefsUtils.put("pref_key_gdpr_showed", true);
    }

    /**
     * A user who already has "guide_showed" counts as having seen the screen even without the gdpr
     * flag. Example: gdpr flag false and guide flag true gives true; both false gives false.
     */
    public static boolean isGdprShown() {
        boolean shown = PrefsUtils.get("pref_key_gdpr_showed", false);
        if (!shown) {
            boolean oldUser = PrefsUtils.get("guide_showed", false);
            if (oldUser) {
                return true;
            }
        }
        return shown;
    }

    public static void setAnalyticsEnabled(boolean enable) {
        Logger.error("Analyze", "set enable=" + enable);
        Analytics.setEnabled(enable);
    }

    public static boolean hasConsent() {
        return ConsentManager.hasConsent();
    }

    public static void openPrivacyPolicy(Context context) {
        openUrl(context, "http://app-legal.example/privacy.html");
    }

    public static void openTermsOfUse(Context context) {
        openUrl(context, "http://app-legal.example/terms.html");
    }

    private static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        // resolveActivity returns null when no installed app handles this VIEW intent. In that
        // case the call does nothing instead of starting an unresolvable intent.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        if (componentName != null) {
            context.startActivity(intent);
        }
    }
}
