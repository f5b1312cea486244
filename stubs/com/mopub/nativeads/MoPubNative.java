// Stand-in for the MoPub SDK (compile-only): native loader; loads nothing.
package com.mopub.nativeads;

import android.content.Context;

/**
 * makeRequest never calls the listener, unlike MoPub's loader.
 */
public class MoPubNative {
    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) { }
    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) { }
    public void makeRequest() { }
    public void destroy() { }
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);
        void onNativeFail(NativeErrorCode errorCode);
    }
}
