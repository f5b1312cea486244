/*
 * Contract for a type that takes an action click listener and exposes performClick.
 */
package com.minovex.common.widget;

import android.view.View;

public interface ClickActionHost {
    void setActionClickListener(View.OnClickListener listener);
    void performClick();
}
