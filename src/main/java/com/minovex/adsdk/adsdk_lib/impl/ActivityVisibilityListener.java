package com.minovex.adsdk.adsdk_lib.impl;

import android.app.Activity;

/**
 * Told when an activity pauses or resumes; paused is true on pause.
 */
public interface ActivityVisibilityListener {
    void onVisibilityChanged(Activity activity, boolean paused);
}
