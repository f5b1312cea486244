/*
 * Adds or removes a tagged text overlay in the top-start corner of an activity's content view,
 * with MemoryUtils' memory text as it stood when the overlay was added.
 */
package com.ober.debug;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minovex.library.base.MemoryUtils;

/**
 * A small debug overlay on an activity, showing the heap figures when it is made visible.
 */
public class DebugViewManager {

    private static final String TAG = "ober_debug_view";

    public static void setVisible(Activity activity, boolean visible) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Any earlier overlay is found by its tag and removed first, so repeated calls never stack
        // overlays and visible false only removes one.
        View old = content.findViewWithTag(TAG);
        if (old != null) {
            content.removeView(old);
        }
        if (visible) {
            TextView view = new TextView(activity);
            view.setTag(TAG);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0x80000000);
            // The text is read once here and is not refreshed; calling again updates it.
            view.setText(MemoryUtils.getMemoryInfo());
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
    }
}
