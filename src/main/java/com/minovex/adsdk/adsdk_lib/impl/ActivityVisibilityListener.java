package com.minovex.adsdk.adsdk_lib.impl;

import android.app.Activity;

/**
 * Told when an activity becomes visible or hidden; visible holds the new state.
 */
public interface ActivityVisibilityListener {
    void onVisibilityChanged(Activity activity, boolean visible);
}
