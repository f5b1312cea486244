/*
 * Marker subtype that adds nothing beyond the reward-capable listener.
 */
package com.minovex.adsdk.adsdk_lib.impl.view;

public interface FullAdEventListener extends ExtendedAdEventListener {
}
