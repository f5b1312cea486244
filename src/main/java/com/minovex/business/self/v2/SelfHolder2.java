/*
 * Common base view holder for the cells of the my-works grid.
 */
package com.minovex.business.self.v2;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * SelfFragment holder base
 */
public class SelfHolder2 extends RecyclerView.ViewHolder {


    public SelfHolder2(View v) {
        super(v);
    }

}
