// Stand-in for the AppLovin SDK (compile-only): settings.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean verboseLogging;
    public void setVerboseLogging(boolean verboseLogging) { this.verboseLogging = verboseLogging; }
}
