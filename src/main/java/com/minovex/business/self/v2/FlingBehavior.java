/*
 * Changes how an AppBarLayout reacts to nested flings from a scrolling child before passing them
 * on to the default behavior. onNestedPreScroll records whether the last pre-scroll moved down (dy
 * > 0), and filterNestedFling flips the fling velocity's sign when it disagrees with that
 * direction. For an upward fling from a RecyclerView, consumed is set from the adapter position of
 * its first attached child.
 */
package com.minovex.business.self.v2;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * Written by each onNestedPreScroll and read by the next fling; it is false until a pre-scroll
     * happens.
     */
    private boolean scrollingDown;

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        return filterNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    public boolean filterNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {

        // Example: velocityY 1200 after an upward drag (dy < 0) becomes -1200.
        if (((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown))) {
            velocityY = velocityY * -1;
        }

        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // The incoming consumed value is overridden: a first child at position 4 or more gives
            // true, and one at 0 to 3 gives false.
            consumed = childAdapterPosition > 3;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        scrollingDown = dy > 0;
    }
}
