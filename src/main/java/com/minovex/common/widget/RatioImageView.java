/*
 * AppCompatImageView whose height is forced to the incoming width times heightRatio / widthRatio.
 * The ratios come from styled attributes, default to 1:1, or are set through the setters, taking
 * effect on the next measure pass.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.minovex.AppStyles;

public class RatioImageView extends AppCompatImageView {

    private int widthRatio;
    private int heightRatio;

    public RatioImageView(Context context) {
        // Chains with null attrs, so the getInteger defaults give a 1:1 square.
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, AppStyles.Styleable.RatioImageView);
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

    public void setWidthRatio(int w) {
        this.widthRatio = w;
    }

    public void setHeightRatio(int h) {
        this.heightRatio = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer math: a width of 600 with a 4:3 ratio gives 600 * 3 / 4 = 450 px as an EXACTLY
        // height. The incoming height spec is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(widthMeasureSpec) * heightRatio / widthRatio,
                MeasureSpec.EXACTLY));
    }
}
