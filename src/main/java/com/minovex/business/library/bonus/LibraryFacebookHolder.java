/*
 * Header row holder whose empty overrides skip all image loading, flag setting and show reporting
 * of the picture holder.
 */
package com.minovex.business.library.bonus;

import android.graphics.Rect;
import android.view.View;

import com.minovex.data.db.entities.ImgEntity;

public class LibraryFacebookHolder extends LibraryBonusHolder {
    public LibraryFacebookHolder(View v, int thumbSize, Rect screenRect) {
        super(v, thumbSize, screenRect);
    }

    @Override
    public void onBindItem(ImgEntity entity, int position) {
    }

    @Override
    public void recycle() {
    }
}
