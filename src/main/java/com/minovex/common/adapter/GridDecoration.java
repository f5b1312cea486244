/*
 * Sets spacing around the cells of a RecyclerView grid. Every cell gets equal left and right
 * insets and a bottom inset, and when enabled the cells of the first row also get a top inset. The
 * decoration draws nothing; its effect comes only from the offsets it reports to the layout.
 */
package com.minovex.common.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.minovex.App;

/**
*Grid（它支持头部的上边距设计）
*/
public class GridDecoration extends RecyclerView.ItemDecoration {

    private int mSpanCount;
    private int mDimensionTop;
    private int mDimensionLeft;
    private boolean mShowFirst;


    public GridDecoration(Context context, int spanCount, boolean showFirst, int dimensionTop, int dimensionLeft) {
        mShowFirst = showFirst;
        mSpanCount = spanCount;
        mDimensionTop = dimensionTop;
        mDimensionLeft = dimensionLeft;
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
        boolean isRtl = App.getInstance().isRtl();
        // Positions below the span count form the first row. With spanCount 3, items 0, 1 and 2
        // get the top inset and item 3 gets none.
        if (mShowFirst && pos < mSpanCount) {
            outRect.top = mDimensionTop;
        } else {
            outRect.top = 0;
        }
        // Both sides take the same inset, so two neighbouring cells sit 2 * dimensionLeft apart;
        // with 8 that gap is 16.
        outRect.left = mDimensionLeft;
        outRect.right = mDimensionLeft;
        outRect.bottom = mDimensionTop;
    }

}
