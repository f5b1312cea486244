// Stand-in for the MoPub SDK (compile-only): native renderer.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) { }
}
