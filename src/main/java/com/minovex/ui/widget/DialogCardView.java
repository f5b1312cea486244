/*
 * Each constructor runs the same version check after the superclass has read its XML attributes,
 * so on those versions these two settings override whatever the layout gave.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * Applies compat corner and padding settings on API 19 and lower.
 */
public class DialogCardView extends CardView {
    public DialogCardView(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            init();
        }
    }

    public DialogCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            init();
        }
    }

    public DialogCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            init();
        }
    }

    /**
     * With compat padding on, the card keeps room for its shadow inside its bounds; without
     * overlap prevention, content is not padded in from the rounded corners.
     */
    private void init() {
        setPreventCornerOverlap(false);
        setUseCompatPadding(true);
    }
}
