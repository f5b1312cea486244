/*
 * Keeps at most one bitmap through a single shared instance, held softly so the garbage collector
 * may drop it under memory pressure.
 */
package com.minovex.business.color;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class PreviewBitmapCache {
    private static PreviewBitmapCache instance;

    private Reference<Bitmap> bitmapRef;

    private PreviewBitmapCache(){}

    public static PreviewBitmapCache getInstance() {
        if (instance == null) {
            instance = new PreviewBitmapCache();
        }
        return instance;
    }

    /**
     * Clears the old reference first, so a later get cannot return the previous bitmap.
     */
    public void put(Bitmap bitmap) {
        if (bitmapRef != null) {
            bitmapRef.clear();
        }
        bitmapRef = new SoftReference<>(bitmap);
    }

    /**
     * May return null even after put, once the collector or clear() has emptied the reference.
     */
    public Bitmap get() {
        if (bitmapRef == null) {
            return null;
        }
        return bitmapRef.get();
    }

    public void clear() {
        if (bitmapRef != null) {
            bitmapRef.clear();
        }
    }
}
