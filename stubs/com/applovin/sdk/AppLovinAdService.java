// Stand-in for the AppLovin SDK (compile-only): ad service; no ads are served.
package com.applovin.sdk;

public class AppLovinAdService {
    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) { }
}
