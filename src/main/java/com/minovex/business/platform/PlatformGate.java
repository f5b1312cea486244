/*
 * Contract for a platform check: an asynchronous support query, an availability test with a
 * context and a bonus value, and a reset.
 */
package com.minovex.business.platform;

import android.content.Context;

import io.reactivex.Observable;

public interface PlatformGate {
    void reset();
    Observable<Boolean> isSupportedAsync();
    boolean isAvailable(Context context, int regBonus);
}
