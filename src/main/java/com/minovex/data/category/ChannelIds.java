/*
 * Returns fixed identifier strings: a region id, chosen by a constant string comparison, and a
 * base id.
 */
package com.minovex.data.category;

public class ChannelIds {
    public static String getRegionId(){
        if ("gp".equals("cn")) {
            return "5cefbb3dcb182c0001044149";
        } else {
            return "5d099998c79b9c00019622ea";
        }
    }

    public static String getBaseId(){
        return "5ba31d31fe401a000102966e";
    }
}
