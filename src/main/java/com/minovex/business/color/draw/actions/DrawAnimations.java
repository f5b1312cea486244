/*
 * Slides a draw screen's color panel up from the bottom. The panel is made visible as the
 * animation starts, and a caller-supplied action runs when it ends.
 */
package com.minovex.business.color.draw.actions;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.coloringgame.artdesgin.R;
import com.minovex.business.color.draw.ColorDrawViewHolder;

public class DrawAnimations {

    public static Animation startSlideIn(Context context, ColorDrawViewHolder holder, Runnable onEnd) {
        Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_from_bottom);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility switches here rather than before the call, so the panel appears only
                // once the slide actually begins.
                holder.colorPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onEnd.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The linear interpolator and 1000 ms duration are set after loading, so they replace
        // whatever the animation resource declares.
        slideIn.setInterpolator(new LinearInterpolator());
        slideIn.setDuration(1000);
        holder.colorPanel.startAnimation(slideIn);
        return slideIn;
    }

}
