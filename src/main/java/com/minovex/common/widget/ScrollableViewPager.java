/*
 * ViewPager whose swiping can be turned off with setPagingEnabled. When it is off, touch and
 * intercept both return false, so touches reach the children and the pager does not scroll.
 * Exceptions thrown by ViewPager's touch handling are caught and reported as unhandled.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollableViewPager extends ViewPager {

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean pagingEnabled = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // The && short-circuits: when paging is disabled, super is never called, so the
            // pager's drag state sees no events.
            return pagingEnabled && super.onTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return pagingEnabled && super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

}
