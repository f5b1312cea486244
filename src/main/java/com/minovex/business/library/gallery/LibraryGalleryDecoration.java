/*
 * Sets spacing for a two-column gallery grid, where the first adapter item can be a title. The gap
 * falls only between columns and between rows, and is mirrored for right-to-left layouts.
 */
package com.minovex.business.library.gallery;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.coloringgame.artdesgin.R;
import com.minovex.App;

public class LibraryGalleryDecoration extends RecyclerView.ItemDecoration {

    /**
     * Spacing unit in pixels, read from app resources when the decoration is created.
     */
    private int mDimen = App.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.s9);
    private final boolean hasTitle;

    public LibraryGalleryDecoration() {
        this.hasTitle = false;
    }

    public LibraryGalleryDecoration(boolean hasTitle) {
        this.hasTitle = hasTitle;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        if (hasTitle) {
            // The title gets only a bottom gap of 1.5 × mDimen. Later positions are shifted down
            // by one so the first image counts as column 0.
            if (pos == 0) {
                outRect.bottom = (int) (mDimen * 1.5);
                return;
            }
            pos--;
        }

        boolean rtl = App.getInstance().isRtl();
        // Odd positions are the second column, and the gap goes on the side facing the first
        // column. For example, left-to-right position 3 gets left = mDimen, right = 0.
        if (pos % 2 == 1) {
            outRect.right = rtl ? mDimen : 0;
            outRect.left = rtl ? 0 : mDimen;
        } else {
            outRect.right = rtl ? 0 : mDimen;
            outRect.left = rtl ? mDimen : 0;
        }

        // Positions 0 and 1 form the first row, so they get no top gap.
        if (pos > 1) {
            outRect.top = mDimen;
            outRect.bottom = mDimen;
        } else {
            outRect.top = 0;
            outRect.bottom = mDimen;
        }
    }
}
