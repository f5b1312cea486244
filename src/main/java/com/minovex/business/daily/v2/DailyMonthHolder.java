/*
 * Holder for a month header row; the adapter sets tv to the tip item's label when binding.
 */
package com.minovex.business.daily.v2;

import android.view.View;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;

public class DailyMonthHolder extends AbsDailyHolder {


    public TextView tv;

    public DailyMonthHolder(View itemView) {
        super(itemView);
        tv = itemView.findViewById(R.id.textView);
    }
}
