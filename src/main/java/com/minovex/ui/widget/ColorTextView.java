/*
 * A text view that can swap its text and fade it in or out with a cancellable property animation.
 * Each fade first cancels the animation this view started last. It then forces the start alpha (0
 * for show, 1 for hide) before animating to the other end, so a new call never continues from a
 * half-finished fade.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class ColorTextView extends AppCompatTextView {

    private ViewPropertyAnimator viewPropertyAnimator;

    public ColorTextView(Context context) {
        super(context);
        init();
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void alphaShowText(boolean show, String content) {
        clear();
        // Defaults: 300 ms, no delay, linear interpolation.
        alphaShowText(show, content, 300, 0);
    }

    public void alphaShowText(boolean show, String content, long time, long delay) {
        alphaShowText(show, content, time, delay, new LinearInterpolator());
    }

    public void alphaShowText(boolean show, String content, long time, long delay, Interpolator mInterpolator) {
        clear();
        // A null content keeps the current text and only runs the fade.
        if (content != null) {
            setText(content);
        }
        if (show) {
            this.setAlpha(0);
            viewPropertyAnimator = this.animate().alpha(1).setDuration(time).setStartDelay(delay).setInterpolator(mInterpolator);
            viewPropertyAnimator.start();
        } else {
            this.setAlpha(1);
            viewPropertyAnimator = this.animate().alpha(0).setDuration(time).setStartDelay(delay).setInterpolator(mInterpolator);
            viewPropertyAnimator.start();
        }
    }


    public void clear() {
        if (viewPropertyAnimator != null) {
            viewPropertyAnimator.cancel();
        }
    }

    public void setTextSizeS(int dpSize) {
        // The argument is read as a dimension resource id, not a raw dp value. A 16dp dimension on
        // a density-2 screen becomes 32, applied as pixels so it is not scaled again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(dpSize));
    }
}
