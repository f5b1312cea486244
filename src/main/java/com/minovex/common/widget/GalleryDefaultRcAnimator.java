/*
 * DefaultItemAnimator preset to 250 ms for add, change and move, and 500 ms for remove, so
 * removals run twice as long as the other item animations.
 */
package com.minovex.common.widget;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

public class GalleryDefaultRcAnimator extends DefaultItemAnimator {
    private static final long mAddDuration = 250;
    private static final long mChangeDuration = 250;
    private static final long mMoveDuration = 250;
    private static final long mRemoveDuration = 500;
    /**
     * Returns a new instance typed as ItemAnimator, so it can go straight to
     * RecyclerView.setItemAnimator.
     */
    public static RecyclerView.ItemAnimator create(){
        return new GalleryDefaultRcAnimator();
    }
    public GalleryDefaultRcAnimator() {
        setAddDuration(mAddDuration);
        setChangeDuration(mChangeDuration);
        setMoveDuration(mMoveDuration);
        setRemoveDuration(mRemoveDuration);
    }
}
