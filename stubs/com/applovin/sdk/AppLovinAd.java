// Stand-in for the AppLovin SDK (compile-only): an ad.
package com.applovin.sdk;

public interface AppLovinAd {
}
