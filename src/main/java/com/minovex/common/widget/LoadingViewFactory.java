/*
 * Builds a new loading view on each call: a full-width, wrap-height FrameLayout holding one
 * centered ProgressBar. The bar is square, sized from the s30 dimension, and tinted pink where the
 * platform allows it.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.coloringgame.artdesgin.R;

public class LoadingViewFactory {

    public static View createLoadingView(Context context) {

        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progressBar = new ProgressBar(context );
        int w = context.getResources().getDimensionPixelSize(R.dimen.s30);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( w,w);
        // The vertical margins are a third of the bar size; for example, w = 90 px gives 30 px
        // above and 30 px below, so the container is 150 px tall.
        params.topMargin = params.bottomMargin = w/3;
        params.gravity = Gravity.CENTER;
        ColorStateList colorStateList = ColorStateList.valueOf(context.getResources().getColor(R.color.colorPink));
        // setIndeterminateTintList only exists from API 21; older devices keep the default spinner
        // color.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            progressBar.setIndeterminateTintList(colorStateList);
        }
        container.addView(progressBar,params);
        return container;
    }
}
