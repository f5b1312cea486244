/*
 * Adds spacing for a two-column grid under a header row, mirroring the horizontal insets for
 * right-to-left layouts.
 */
package com.minovex.business.library.bonus;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.coloringgame.artdesgin.R;
import com.minovex.App;

public class LibraryBounsDecoration extends RecyclerView.ItemDecoration {

    /**
     * Read once for each decoration from the application resources.
     */
    private int mDimen = App.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.s9);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        final boolean isRtl = App.getInstance().isRtl();
        if (position == 0) {
            outRect.bottom = mDimen;
        } else {

            // Position 0 is the header, so odd positions form the first column
            final boolean isFirstColumn = position % 2 == 1;
            if (isFirstColumn) {
                // Each inner edge gets mDimen, so the columns sit 2 × mDimen apart and the outer
                // edges get no inset. Rows are also 2 × mDimen apart, from one row's bottom plus
                // the next row's top.
                outRect.right = isRtl ? 0 : mDimen;
                outRect.left = isRtl ? mDimen : 0;
            } else {
                outRect.right = isRtl ? mDimen : 0;
                outRect.left = isRtl ? 0 : mDimen;
            }
            outRect.top = mDimen;
            outRect.bottom = mDimen;
        }
    }

}
