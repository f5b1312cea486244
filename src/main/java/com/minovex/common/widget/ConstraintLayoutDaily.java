/*
 * ConstraintLayout that behaves like the stock one but logs a debug line tagged CLDaily for every
 * child it draws, so the draw activity of each child shows in logcat.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ConstraintLayoutDaily extends ConstraintLayout {

    public ConstraintLayoutDaily(Context context) {
        super(context);
    }

    public ConstraintLayoutDaily(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayoutDaily(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Runs once per child on every draw pass, so the log output grows with child count and
        // redraw rate.
        Log.d("CLDaily", "drawChild");
        return super.drawChild(canvas, child, drawingTime);
    }
}
