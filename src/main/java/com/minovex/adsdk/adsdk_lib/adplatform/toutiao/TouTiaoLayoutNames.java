/*
 * Builds the feed layout lookup key from the style, "-tt-", and the image mode.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.toutiao;

public class TouTiaoLayoutNames
{
    public static String buildLayoutName(String adStyle, int imgMode)
    {
        return adStyle+"-tt-"+imgMode;
    }
}
