/*
 * Darkens an ImageView while it is pressed by setting a color filter on ACTION_DOWN and clearing
 * it on up, cancel or outside. Other actions, such as moves, leave the filter as it is.
 */
package com.minovex.ui.widget;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageTintTouchListener implements View.OnTouchListener {

    private final int tintColor;
    private ImageView view;

    public ImageTintTouchListener(ImageView view) {
        // #33000000 is black at alpha 0x33, roughly 20% opacity.
        this(view, Color.parseColor("#33000000"));
    }

    public ImageTintTouchListener(ImageView view, int tintColor) {
        this.view = view;
        this.tintColor = tintColor;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            view.clearColorFilter();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setColorFilter(tintColor);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.clearColorFilter();
        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            view.clearColorFilter();
        }
        // Returning false lets the view's own click handling run as well.
        return false;
    }
}
