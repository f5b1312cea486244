package com.minovex.library.base;

import android.graphics.Bitmap;

/**
 * A bitmap shared by several holders. Each holder calls retain once and release once; when the last hold
 * is released the bitmap is recycled and get returns null.
 */
public class PendingAction {

    private Bitmap bitmap;
    private int count;

    public PendingAction(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Returns the hold count after this hold.
     */
    public synchronized int retain() {
        return ++count;
    }

    public synchronized void release() {
        if (count > 0 && --count == 0 && bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public synchronized Bitmap get() {
        return bitmap;
    }

    public synchronized String getBitmapInfo() {
        return bitmap == null ? "null" : bitmap + " " + bitmap.getWidth() + "x" + bitmap.getHeight()
                + (bitmap.isRecycled() ? " recycled" : "");
    }
}
