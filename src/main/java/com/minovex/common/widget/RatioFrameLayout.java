/*
 * FrameLayout whose height is forced to the incoming width times heightRatio / widthRatio. The
 * ratios come from styled attributes, default to 1:1, or are set through the setters, taking
 * effect on the next measure pass.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.minovex.AppStyles;

public class RatioFrameLayout extends FrameLayout {

    private int widthRatio;
    private int heightRatio;

    public void setWidthRatio(int w) {
        this.widthRatio = w;
    }

    public void setHeightRatio(int h) {
        this.heightRatio = h;
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, AppStyles.Styleable.RatioFrameLayout);
        try {
            // Index 1 holds the width ratio and index 0 the height ratio. A zero in either resets
            // both to 1, so the divisor in onMeasure is nonzero.
            widthRatio = ta.getInteger(1, 1);
            heightRatio = ta.getInteger(0, 1);
            if (widthRatio == 0 || heightRatio == 0) {
                widthRatio = 1;
                heightRatio = 1;
            }
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer math: a width of 1080 with a 16:9 ratio gives 1080 * 9 / 16 = 607 px, passed as
        // an EXACTLY height. The incoming height spec is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(widthMeasureSpec) * heightRatio / widthRatio,
                MeasureSpec.EXACTLY));
    }
}
