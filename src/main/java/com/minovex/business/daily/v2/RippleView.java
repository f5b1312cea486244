/*
 * Draws white circles that expand from the view's centre. Each circle grows by speed pixels and
 * loses alphaStep alpha per frame, and a new circle starts when the newest reaches maxRadius. Once
 * more than two circles exist, the oldest is dropped. onDraw schedules its own next invalidate
 * after frameDelay milliseconds, so drawing repeats for as long as the view is drawn.
 */
package com.minovex.business.daily.v2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.minovex.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class RippleView extends View {

    private Paint paint;

    private float centerX;
    private float centerY;

    private int maxRadius = 80;
    private int frameDelay = 60; // 毫秒
    private List<Integer> radii = new ArrayList<>();
    private List<Integer> alphas = new ArrayList<>();

    private int speed = 10;
    private int alphaStep = 2;

    Handler handler;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Low-end devices grow the circles more slowly and redraw less often.
        if (DeviceUtils.isLowEndDevice(getContext())) {
            speed = 3;
            frameDelay = 100;
        }

        alphas.add(180);
        radii.add(0);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(180);
        paint.setColor(Color.WHITE);

        handler = new Handler();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int viewWidth = w;
        int viewHeight = h;

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        // The largest circle that fits the view, less a 5-pixel margin. A zero size falls back to
        // 80.
        maxRadius = Math.min(viewWidth / 2, viewHeight / 2);

        if (maxRadius > 5) {
            maxRadius -= 5;
        }
        if (maxRadius <= 0) {
            maxRadius = 80;
        }
        // Alpha lost per frame, so a circle fades from 180 toward zero as it grows to maxRadius.
        // For a 200 by 200 view, maxRadius is 95 and speed 10 gives 1800 / 95, truncated to 18.
        alphaStep = (int) ((180 * speed) / (float) maxRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The constructor seeds one circle, so n is at least 1 and radii.get(n - 1) below is
        // valid.
        int n = radii.size();

        for (int i = 0; i < n; i++) {
            int alpha = alphas.get(i);
            paint.setAlpha(alpha);
            int r = radii.get(i);

            // The drawn radius is capped, so a circle stops growing visually at maxRadius while
            // its stored radius keeps increasing.
            canvas.drawCircle(centerX, centerY, Math.min(r, maxRadius), paint);

            int newAlpha = alpha - alphaStep;
            // Alpha never drops below 1.
            newAlpha = newAlpha > 0 ? newAlpha : 1;

            alphas.set(i, newAlpha);
            radii.set(i, r + speed);
        }

        // 检查最新一圈的半径，触发新的圈圈
        if (radii.get(n - 1) >= maxRadius) {
            radii.add(0);
            alphas.add(180);
        }

        // 删除第一个
        if (n > 2) {
            // The check uses n from before any circle was added, so with three circles drawn this
            // frame the oldest is removed.
            alphas.remove(0);
            radii.remove(0);
        }

        // 准备下一帧
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, frameDelay);
    }

}
