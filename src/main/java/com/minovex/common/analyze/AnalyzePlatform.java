/*
 * Identifies the analytics backends; PlatformRegistry lists all but None and Other, so those two
 * are never enabled.
 */
package com.minovex.common.analyze;

public enum AnalyzePlatform {
    None,
    Appsfly, Firebase, Facebook,
    Umeng, Toutiao, Other;

}
