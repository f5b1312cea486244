// Stand-in for the MoPub SDK (compile-only): a native ad.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {
    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) { }
    public void destroy() { }
    public interface MoPubNativeEventListener {
        void onImpression(View view);
        void onClick(View view);
    }
}
