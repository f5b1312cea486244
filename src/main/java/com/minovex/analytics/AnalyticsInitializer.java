/*
 * Sets up the analytics platforms at startup. AppsFlyer, Firebase and Facebook are switched on,
 * and Umeng and Toutiao are switched off. The AppsFlyer platform gets a device id and an
 * AttributionListener for conversion data, and Facebook gets the app id from resources.
 */
package com.minovex.analytics;

import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.common.analyze.AnalyzeConfig;
import com.minovex.common.analyze.AnalyzePlatform;
import com.minovex.common.analyze.PlatformRegistry;
import com.minovex.common.util.DeviceUtils;

public final class AnalyticsInitializer {

    public static void initAnalytics(App app) {
        PlatformRegistry.setPlatformEnabled(AnalyzePlatform.Appsfly, true);
        PlatformRegistry.setPlatformEnabled(AnalyzePlatform.Firebase, true);
        PlatformRegistry.setPlatformEnabled(AnalyzePlatform.Facebook, true);
        PlatformRegistry.setPlatformEnabled(AnalyzePlatform.Umeng, false);
        PlatformRegistry.setPlatformEnabled(AnalyzePlatform.Toutiao, false);

        // The device id is taken from the given app context when this runs, not later.
        AnalyzeConfig.putValue(AnalyzePlatform.Appsfly, "deviceId", DeviceUtils.getDeviceId(app));
        // Conversion callbacks land in AttributionListener, which saves the media source that
        // AnalyzeTask later reads.
        AnalyzeConfig.AppsflyListenerHolder.setListener(new AttributionListener());

        AnalyzeConfig.putValue(AnalyzePlatform.Facebook, "facebookId", app.getString(R.string.facebook_app_id));
    }
}
