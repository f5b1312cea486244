// Stand-in for the Vungle SDK (compile-only): play callback.
package com.vungle.warren;

public interface PlayAdCallback {
    void onAdStart(String placementId);
    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);
    void onError(String placementId, Throwable throwable);
}
