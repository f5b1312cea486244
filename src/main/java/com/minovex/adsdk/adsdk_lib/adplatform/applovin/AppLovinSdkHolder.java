/*
 * Keeps one AppLovin SDK instance for the process, built lazily by initSdk from an optional app
 * key and shared settings. The banner, interstitial and rewarded classes read it through getSdk.
 * getSdk returns null until initSdk has run with a non-null context, and because the instance is
 * cached, setAppKey only affects the first creation.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.applovin;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

public class AppLovinSdkHolder {

    public static AppLovinSdk sdk;

    public static AppLovinSdk getSdk() {
        return sdk;
    }

    private static String appKey;

    public static void setAppKey(String appKey) {
        AppLovinSdkHolder.appKey = appKey;
    }

    public static void initSdk(Context context) {
        if (ensureSdk(context)) {
            AppLovinSdk.initializeSdk(context);
        }
    }

    private static AppLovinSdkSettings settings;


    /**
     * Only the text "true", in any letter case, turns verbose logging on; null or any other string
     * turns it off.
     */
    public static void setVerboseLogging(String verboseLogging) {
        if (settings == null) {
            settings = new AppLovinSdkSettings();
        }
        settings.setVerboseLogging(Boolean.parseBoolean(verboseLogging));
    }

    /**
     * A null context returns false, so initSdk skips initializeSdk; otherwise the cached instance
     * is reused.
     */
    private static boolean ensureSdk(Context context) {
        if (context == null) return false;

        if (sdk == null) {
            sdk = createSdk(context);
        }
        return sdk != null;
    }

    private static AppLovinSdk createSdk(Context context) {

        if (settings == null) {
            settings = new AppLovinSdkSettings();
        }
        // Falls back to the key from the manifest when none was set
        AppLovinSdk sdk;
        // The settings object reaches the SDK only on the app-key path; the other call takes the
        // context alone.
        if (appKey != null) {
            sdk = AppLovinSdk.getInstance(appKey, settings, context);

        } else {
            sdk = AppLovinSdk.getInstance(context);

        }
        return sdk;
    }
}
