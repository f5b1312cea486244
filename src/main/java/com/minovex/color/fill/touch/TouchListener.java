/*
 * Turns a short tap on the image view into an area click. It remembers where the finger went down
 * and marks the gesture as a drag once a second pointer touches. On release, it reports the point
 * only if no second pointer came down and the finger moved at most 30 pixels on each axis.
 */
package com.minovex.color.fill.touch;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.minovex.color.fill.FillColorImageView;

public class TouchListener implements View.OnTouchListener {

    private FillColorImageView imageView;

    private boolean dragging;

    private float downX;

    private float downY;

    /**
     * Buffer reused for every tap; mapTouchPoint is given it and its contents are then read as the
     * mapped point.
     */
    private float[] lastPoint = new float[2];

    public TouchListener(FillColorImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;

            // second pointer down (261)
            case MotionEvent.ACTION_POINTER_2_DOWN:
                dragging = true;
                break;

            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    float x = event.getX();
                    float y = event.getY();
                    // Example: a down at (100, 100) and an up at (125, 90) differ by 25 and 10, so
                    // it is a click; an up at (140, 100) differs by 40 and is ignored.
                    if (Math.abs(downX - x) <= 30 && Math.abs(downY - y) <= 30) {
                        lastPoint[0] = x;
                        lastPoint[1] = y;
                        imageView.mapTouchPoint(lastPoint);
                        PointF f = new PointF(lastPoint[0], lastPoint[1]);
                        // The mapped coordinates are truncated to ints.
                        imageView.onAreaClick((int) f.x, (int) f.y);
                    }
                }
                // Cleared on every final release so the next gesture starts as a possible tap.
                dragging = false;
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
