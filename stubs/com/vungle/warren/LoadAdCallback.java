// Stand-in for the Vungle SDK (compile-only): load callback.
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String placementId);
    void onError(String placementId, Throwable throwable);
}
