/*
 * Wraps an already decoded bitmap as an ImageSource; instances come from of(), as the constructor
 * is private.
 */
package com.minovex.color.fill.model.source;

import android.graphics.Bitmap;

public class BitmapSource extends ImageSource {
    private final Bitmap bitmap;
    private BitmapSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ImageSource of(Bitmap bitmap) {
        return new BitmapSource(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
