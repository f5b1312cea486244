/*
 * Spaces the items of a vertical RecyclerView list. Each item gets a bottom inset, and when
 * enabled only the first item also gets a matching top inset.
 */
package com.minovex.common.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalDecoration extends RecyclerView.ItemDecoration {

    private int mDimension;
    private boolean mShowFirst;

    public VerticalDecoration(Context context, boolean showFirst, int dimension) {
        mShowFirst = showFirst;
        mDimension = dimension;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        if (mShowFirst && pos == 0) {
            outRect.top = mDimension;
        } else {
            outRect.top = 0;
        }
        // Every item gets the bottom inset. With dimension 16, item 0 is padded 16 above and below
        // and item 1 only 16 below, which leaves 16 between rows.
        outRect.bottom = mDimension;
    }

}
