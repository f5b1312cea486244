/*
 * Callbacks an ad reports: load, error with a code, click, impression, close and expand.
 */
package com.minovex.adsdk.adsdk_lib.impl.view;

public interface AdEventListener {
    void onLoaded();
    void onError(String msg, int code);

    void onClicked();
    void onImpression();
    void onClosed();

    void onExpanded();
}
