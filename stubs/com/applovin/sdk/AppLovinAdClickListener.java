// Stand-in for the AppLovin SDK (compile-only): click listener (the app overrides nothing).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
}
