/*
 * Holder that binds no views and keeps the base class's empty recycle.
 */
package com.minovex.business.daily.v2;

import android.view.View;

public class DailyPlaceHolder extends AbsDailyHolder {
    public DailyPlaceHolder(View itemView) {
        super(itemView);
    }
}
