/*
 * Host callbacks for show, hide and share events, saving a bitmap to the gallery, and checking
 * network availability.
 */
package com.minovex.business.color.finish;

import android.graphics.Bitmap;

import com.minovex.common.widget.ClickActionHost;

public interface FinishListener extends ClickActionHost {
    void onShow();
    void onHide();

    void onShare();

    boolean saveToGallery(String fileName, int quality, Bitmap bitmap);

    boolean hasNetwork();

}
