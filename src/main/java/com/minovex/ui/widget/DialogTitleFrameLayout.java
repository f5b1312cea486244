/*
 * A FrameLayout whose constructors, on API 19 and lower only, replace any XML background with
 * bg_dlg_title after the superclass has applied its attributes. On newer versions it keeps
 * whatever background it was given.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.coloringgame.artdesgin.R;

/**
 * Sets the dialog title background on API 19 and lower.
 */
public class DialogTitleFrameLayout extends FrameLayout {
    public DialogTitleFrameLayout(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            applyBackground();
        }
    }

    public DialogTitleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            applyBackground();
        }
    }

    public DialogTitleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            applyBackground();
        }
    }

    private void applyBackground() {
        // Replaces the current background drawable outright rather than layering on top of it.
        setBackgroundResource(R.drawable.bg_dlg_title);
    }
}
