// Stand-in for the AppLovin SDK (compile-only): load listener (the app overrides nothing).
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
}
