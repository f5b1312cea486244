/*
 * Provides the gate factory for the Tiktok case, whose only method throws a RuntimeException.
 */
package com.minovex.business.platform;

public class TiktokPlatform {

    public static PlatformGate createUnsupported() {
        throw new RuntimeException("Tiktok not support gp");
    }
}
