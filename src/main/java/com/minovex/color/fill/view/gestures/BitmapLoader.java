package com.minovex.color.fill.view.gestures;

import android.graphics.Bitmap;

import com.davemorrissey.labs.subscaleview.ImageSource;

/**
 * The image given to a {@link GestureListenerHolder}: a file (tiled through the region decoder) or
 * a ready bitmap.
 */
public class BitmapLoader {
    final ImageSource source;
    final Bitmap bitmap;

    private BitmapLoader(ImageSource source, Bitmap bitmap) {
        this.source = source;
        this.bitmap = bitmap;
    }

    public static BitmapLoader fromPath(String absPath) {
        return new BitmapLoader(ImageSource.uri(absPath), null);
    }

    public static BitmapLoader fromBitmap(Bitmap bitmap) {
        return new BitmapLoader(ImageSource.cachedBitmap(bitmap), bitmap);
    }
}
