package com.minovex.shadows;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Stand-in for the host: android-gif-drawable decodes through a native library that the JVM
 * lacks, so GifDrawable.createFromResource answers null and no hint animation plays.
 * Test-only (needs Robolectric): registered in robolectric.properties.
 */
@Implements(GifDrawable.class)
public class ShadowGifDrawable {
    @Implementation
    protected static GifDrawable createFromResource(Resources res, int id) {
        return null;
    }
}
