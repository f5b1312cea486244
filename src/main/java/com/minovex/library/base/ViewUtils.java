/*
 * The cast is unchecked, so a wrong view type throws ClassCastException at the caller's
 * assignment.
 */
package com.minovex.library.base;

import android.view.View;

public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }
}
