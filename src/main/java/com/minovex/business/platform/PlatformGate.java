package com.minovex.business.platform;

import android.content.Context;

import io.reactivex.g;

/**
 * Contract for the gates that PlatformFactory.createGate returns.
 */
public interface PlatformGate {
    void reset();
    g<Boolean> isSupportedAsync();
    boolean isAvailable(Context context, int regBonus);
}
