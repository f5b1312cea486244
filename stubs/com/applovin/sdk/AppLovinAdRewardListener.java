// Stand-in for the AppLovin SDK (compile-only): reward listener (the app overrides nothing).
package com.applovin.sdk;

public interface AppLovinAdRewardListener {
}
