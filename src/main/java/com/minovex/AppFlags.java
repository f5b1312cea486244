package com.minovex;

/**
 * Run-time switches. forceRefreshConfig makes the A/B-test request ask for the whole config
 * (configVersion "0") instead of the cached version.
 */
public class AppFlags {

    public static boolean forceRefreshConfig = false;
}
