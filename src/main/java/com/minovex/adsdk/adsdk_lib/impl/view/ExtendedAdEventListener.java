/*
 * Adds a reward callback to the basic ad event callbacks.
 */
package com.minovex.adsdk.adsdk_lib.impl.view;

public interface ExtendedAdEventListener extends AdEventListener {
    void onReward();
}
