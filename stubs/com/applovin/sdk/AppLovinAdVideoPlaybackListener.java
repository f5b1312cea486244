// Stand-in for the AppLovin SDK (compile-only): playback listener (the app overrides nothing).
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
