// Stand-in for the AppLovin SDK (compile-only): banner view events (the app overrides nothing).
package com.applovin.adview;

public interface AppLovinAdViewEventListener {
}
