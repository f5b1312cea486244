package com.minovex.library.base;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast whose view the caller sets.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }
}
