/*
 * Splash-screen helpers. A lazily created singleton holds a pending string that can be read and
 * optionally reset. Two static factories build horizontal sweep animators. The light sweep adds
 * its own image to the container when it starts and removes it when it ends; the image sweep moves
 * an existing view and leaves it in place.
 */
package com.minovex.business.splash2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;

public class SplashAnimations {

    /**
     * volatile with the double-checked lock in getInstance, so other threads see a fully built
     * instance.
     */
    private static volatile SplashAnimations instance;
    private String pendingValue;

    public static SplashAnimations getInstance() {
        if (instance == null) {
            synchronized (SplashAnimations.class) {
                if (instance == null) {
                    instance = new SplashAnimations();
                }
            }
        }
        return instance;
    }

    public void setPendingValue(String pendingValue) {
        this.pendingValue = pendingValue;
    }

    /**
     * Returns the value held before any reset; with clear set, the stored value becomes an empty
     * string, not null.
     */
    public String consumePendingValue(boolean clear) {
        String r = pendingValue;
        if (clear)
            setPendingValue("");
        return r;
    }

    /**
     * 在容器左侧放置一个图片用于闪光动画
     */
    public static Animator createLightSweepAnimator(Context context, FrameLayout container, long duration) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // 180 dp converted to pixels and rounded; for example density 2.0 gives 360.5, truncated
        // to 360.
        int distance = (int) (context.getResources().getDisplayMetrics().density * 180 + 0.5f);
        // The negative left margin places the image distance pixels to the left of the container's
        // left edge before it moves.
        lp.setMargins(-distance, 0, 0, 0);

        ImageView light = new ImageView(context);
        light.setImageResource(R.drawable.img_splash_light);
        light.setScaleType(ImageView.ScaleType.FIT_XY);

        // The container width is read when the animator is built, so the container should already
        // be laid out; for example width 1080 and distance 360 move the image from 0 to 1440,
        // taking its left edge from -360 to 1080.
        Animator animation = ObjectAnimator.ofFloat(
                light,
                View.TRANSLATION_X,
                0, container.getWidth() + distance);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                // The image joins the container only when the animation starts, so it exists only
                // while the sweep runs.
                container.addView(light, lp);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Android also calls onAnimationEnd after a cancel, so the image is removed on
                // both paths.
                container.removeView(light);
            }

            @Override public void onAnimationCancel(Animator animator) { }
            @Override public void onAnimationRepeat(Animator animator) { }
        });
        return animation;
    }

    /**
     * 对图片做闪现动画
     */
    public static Animator createImageSweepAnimator(Context context, ImageView iv, long duration) {
        // 280 dp in pixels; for example at density 3.0 with a 200 px wide view, translation runs
        // from -840 to 1040.
        int distance = (int) (context.getResources().getDisplayMetrics().density * 280 + 0.5f);

        ObjectAnimator animation = ObjectAnimator.ofFloat(
                iv,
                View.TRANSLATION_X,
                -distance, distance + iv.getWidth());
        // Restart mode takes effect only if a caller sets a repeat count.
        animation.setRepeatMode(ValueAnimator.RESTART);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        return animation;
    }

}
