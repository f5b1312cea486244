/*
 * Adds a completion callback to the basic ad event callbacks.
 */
package com.minovex.adsdk.adsdk_lib.impl.view;

public interface ExtraAdEventListener extends AdEventListener {
    void onComplete();
}
