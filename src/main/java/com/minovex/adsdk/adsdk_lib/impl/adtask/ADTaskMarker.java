/*
 * Declares an empty package-private class, visible only within the adtask package, with no
 * members.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

class ADTaskMarker {}
