// Stand-in for the AppLovin SDK (compile-only): display listener (the app overrides nothing).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
}
