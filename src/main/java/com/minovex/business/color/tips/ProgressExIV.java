/*
 * Image view that, when enabled, strokes a circular progress arc over its own image, starting at
 * the top. Callers set the progress, enable drawing and choose the direction, then invalidate; the
 * setters themselves do not redraw.
 */
package com.minovex.business.color.tips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.coloringgame.artdesgin.R;

public class ProgressExIV extends AppCompatImageView {

    private static final String TAG = "ProgressExIV";

    private Paint mPaint;
    /**
     * Progress on a 0 to MAX_PROGRESS scale; zero or negative values draw no arc.
     */
    private float mProgress = 0f;
    public static final float MAX_PROGRESS = 100f;

    private float progressWidth;
    private float progressMarginOut;
    private int progressColor;
    private boolean reverseProgress;
    private boolean progressEnable = false;

    private final RectF tempRect = new RectF();

    public ProgressExIV(Context context) {
        super(context);
        init();
    }

    public ProgressExIV(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressExIV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        progressWidth = getResources().getDimensionPixelSize(R.dimen.s2);
        // An inset of half the stroke width on each side keeps the whole stroke inside the view,
        // since a stroke straddles its path.
        progressMarginOut = progressWidth / 2;
        progressColor = Color.parseColor("#FF7182");
        mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setStrokeWidth(progressWidth);
        mPaint.setColor(progressColor);
    }

    public void setProgress(float mProgress) {
        this.mProgress = mProgress;
    }

    public void setProgressEnable(boolean progressEnable) {
        this.progressEnable = progressEnable;
    }

    public void setReverseProgress(boolean reverse) {
        reverseProgress = reverse;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!progressEnable) {
            return;
        }
        if(mProgress <= 0) {
            return;
        }

        float progress = mProgress;
        int width = getWidth();
        int height = getHeight();
        float w = width;
        // The radius comes from the width alone. For example, a 100 px wide view with a 4 px
        // stroke gives margin 2 and radius 48, so the arc box spans 2 to 98 horizontally and is
        // centred vertically.
        float radius = (w - progressMarginOut * 2) / 2;
        float cX = w / 2;
        float cY = height / 2f;

        float sweepAngle;
        // Angles start at -90, the top. Progress 25 sweeps 90 degrees clockwise; reversed, it
        // sweeps -270, drawing the remaining part counter-clockwise, so the ring shrinks as
        // progress grows.
        if (reverseProgress) {
            sweepAngle = -360 + progress / MAX_PROGRESS * 360f;
        } else {
            sweepAngle = progress / MAX_PROGRESS * 360f;
        }
        tempRect.set(cX - radius, cY - radius,
                cX + radius, cY + radius);
        canvas.drawArc(tempRect, -90, sweepAngle, false, mPaint);
    }

}
