/*
 * Chooses a PlatformGate from a boolean. True goes to TiktokPlatform.createUnsupported, which
 * throws instead of returning. False returns a gate whose async check emits false, whose reset
 * does nothing, and whose isAvailable always returns false.
 */
package com.minovex.business.platform;

import android.content.Context;

import io.reactivex.Observable;

public final class PlatformFactory {

    public static PlatformGate createGate(boolean isTiktok) {
        if (isTiktok) {
            return TiktokPlatform.createUnsupported();
        } else {
            return new DefaultPlatformGate();
        }
    }

    private static class DefaultPlatformGate implements PlatformGate {

        private static Boolean querySupported() throws Exception {
            return false;
        }

        @Override
        public Observable<Boolean> isSupportedAsync() {
            // fromCallable defers querySupported until subscription, then emits its false result.
            return Observable.fromCallable(DefaultPlatformGate::querySupported);
        }

        @Override
        public void reset() {}

        @Override
        public boolean isAvailable(final Context context, final int regBonus) {
            return false;
        }
    }
}
