// Stand-in for the Toutiao/Pangle ad SDK (platform not turned on by the app's config: compile-only, serves no ads).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();
    public static TTAdManager init(Context context, TTAdConfig config) { return manager; }
    public static TTAdManager getAdManager() { return manager; }
}
