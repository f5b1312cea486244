/*
 * CardView whose height is always forced to its measured width. A press effect shrinks it to a set
 * scale on touch down and restores it on up or cancel, over 50 ms. The attributes turn the effect
 * on (default true) and set the scale (default 0.93). When built from code without attributes,
 * scaleAvailable stays false, so there is no press effect.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.minovex.AppStyles;

public class SquareCardView extends CardView {

    public SquareCardView(Context context) {
        super(context);
        init(context, null);
    }

    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SquareCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reuses the width spec size as an EXACTLY height; a width of 400 gives a 400 by 400 card.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
            MeasureSpec.getSize(widthMeasureSpec), 
            MeasureSpec.EXACTLY));
    }

    private boolean scaleAvailable;
    private float scale;

    private void init(Context context, AttributeSet attrs) {
        // Without attrs the fields keep the Java defaults: scaleAvailable false and scale 0.
        if (attrs == null) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, AppStyles.Styleable.SquareCardView);
        scaleAvailable = ta.getBoolean(0, true);
        scale = ta.getFloat(1, 0.93f);
        ta.recycle();

        //sdk版本不高于android4.4时，取消控件的前景
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setForeground(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN shrinks the card and UP or CANCEL restores it; MOVE keeps the current scale. The
        // event still goes to super, so click handling is unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scale(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            scale(false);
        }
        return super.onTouchEvent(event);
    }
    private void scale(boolean isDown) {
        if (!scaleAvailable) {
            return;
        }

        if (isDown) {
            // Cancels only this view's pending or running scale animation.
            animate().cancel();
        }
        doScale(isDown);
    }
    private void doScale(boolean isDown) {
        // Down animates to scale, for example 0.93 (a 400 px card looks 372 px wide); up animates
        // back to 1.
        animate().scaleX(isDown ? scale : 1).scaleY(isDown ? scale : 1).setDuration(50).start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Logs after every draw pass, so the output rate follows the redraw rate.
        Log.i("SquareCardView", "dispatchDraw");
    }
}
