/*
 * Contract for turning a Uri into a Bitmap with a Context; implementations may throw any
 * exception.
 */
package com.minovex.color.fill.view.gestures.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface BitmapLoader {
    Bitmap loadBitmap(Context context, Uri source) throws Exception;
}
