/*
 * ImageView that strokes a rectangular border over its drawn image once setBorder gives it a
 * nonzero width. A width of zero turns the border off, and onDraw then draws only the image.
 */
package com.minovex.business.packs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class BorderImageView extends AppCompatImageView {
    private int border = 0;
    private int color = 0;
    private Paint paint = new Paint();
    private RectF rect = new RectF();

    public BorderImageView(Context context) {
        super(context);
        init();
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setDither(true);
    }

    public void setBorder(int color, int width) {
        this.border = width;
        this.color = color;
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (border == 0) return;
        // The stroke is centered on the rectangle's edge, so insetting by half the width keeps all
        // of it inside the view: with width 4 on a 100x50 view the rect runs from 2,2 to 98,48.
        rect.set(border * 0.5f, border * 0.5f, getWidth() - border * 0.5f, getHeight() - border * 0.5f);
        canvas.drawRect(rect, paint);
    }
}
