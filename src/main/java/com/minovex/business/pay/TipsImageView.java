/*
 * ImageView that draws a number string over its image, centered horizontally and placed below a
 * caller-given top margin. Until setNumber supplies a non-empty string, only the image is drawn.
 */
package com.minovex.business.pay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.coloringgame.artdesgin.R;

public class TipsImageView extends AppCompatImageView {
    private Paint mPaint;
    private String mNumber;
    private Rect textBounds;
    private int textSize;
    private int topMargin;

    public TipsImageView(Context context) {
        super(context);
        mPaint = new Paint();
        init();
    }

    public TipsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        init();
    }

    public TipsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        init();
    }

    private void init(){
        mPaint.setColor(Color.parseColor("#FF4278"));
        textSize = getResources().getDimensionPixelSize(R.dimen.s30);
        mPaint.setTextSize(textSize);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    /**
     * Bounds are measured here rather than in onDraw, so each frame reuses them; setNumber does
     * not invalidate, so a new number shows at the next redraw.
     */
    public void setNumber(String number, int topMargin){
        mNumber = number;
        this.topMargin = topMargin;
        textBounds = new Rect();
        mPaint.getTextBounds(mNumber, 0, mNumber.length(), textBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(TextUtils.isEmpty(mNumber)){
            return;
        }
        int startX = getWidth() / 2 - textBounds.width() / 2;
        // drawText takes the baseline, so adding the text height puts the glyph tops near
        // topMargin: text 20 px high with a margin of 10 gets baseline 30.
        int startY = topMargin + textBounds.height();
        canvas.drawText(mNumber, startX, startY , mPaint);
    }
}
