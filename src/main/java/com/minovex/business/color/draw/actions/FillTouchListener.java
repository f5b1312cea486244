/*
 * Maps a finger press on a fill image into image coordinates and asks the image view to animate to
 * that point; other touch actions pass through unconsumed.
 */
package com.minovex.business.color.draw.actions;

import android.view.MotionEvent;
import android.view.View;

import com.minovex.color.fill.FillColorImageView;

/**
 * @desc 按下时换算触摸点并交给图片视图处理
 */
public class FillTouchListener implements View.OnTouchListener  {

    /**
     * Reused for every press: mapTouchPoint rewrites it in place, and the mapped values are read
     * back from it.
     */
    private float[] points = new float[2];

    private FillColorImageView imageView;

    public FillTouchListener(FillColorImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        float touchX = event.getX();
        float touchY = event.getY();

        points[0] = touchX;
        points[1] = touchY;
        imageView.mapTouchPoint(points);

        imageView.animateToPoint((int) points[0], (int) points[1], 2f);
        return true;
    }
}
