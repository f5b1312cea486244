/*
 * Contract for decoding rectangular regions of an image at a given sample size, reporting
 * readiness and full image size, and releasing resources.
 */
package com.minovex.color.fill.view.gestures.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface ImageDecoder {
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    boolean isReady();

    void recycle();

    Point getImageSize(Context context, Uri source) throws Exception;
}
