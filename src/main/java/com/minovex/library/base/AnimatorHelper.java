package com.minovex.library.base;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimatorHelper {

    /**
     * Scales the view from fromScale up to full size on both axes; the caller starts the set.
     */
    public static AnimatorSet buildScaleAnimator(View view, float fromScale, int durationMs) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, fromScale, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, fromScale, 1f));
        set.setDuration(durationMs);
        return set;
    }
}
