/*
 * Plays a two-stage flip. The first animation resource runs with an accelerating interpolator
 * while the front content is visible. When it ends, the front is hidden, the back is shown and the
 * second resource runs with a decelerating interpolator. When that stage ends, the caller's
 * Runnable runs. Each stage gets the full duration, so the whole flip takes twice that long.
 * flipViews animates the two views themselves. flipViewGroups swaps the visibility of two arrays
 * of views but plays both stages on one given view.
 */
package com.minovex.common.animation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.coloringgame.artdesgin.R;

public class FlipAnimationUtil {

    /**
     * Visibility is forced to viewA shown and viewB gone before anything starts, whatever the
     * earlier state was, so viewA must be the side meant to show first.
     */
    public static void flipViews(Activity activity, View viewA, View viewB,
                                 long duration, Runnable onAnimationEnd) {
        viewA.setVisibility(View.VISIBLE);
        viewB.setVisibility(View.GONE);
        Animation animationA = AnimationUtils.loadAnimation(activity, R.anim.anim_flip_y_1);
        animationA.setDuration(duration);
        animationA.setInterpolator(new AccelerateInterpolator(1.5f));
        Animation animationB = AnimationUtils.loadAnimation(activity, R.anim.anim_flip_y_2);
        animationB.setInterpolator(new DecelerateInterpolator(1.5f));
        animationB.setDuration(duration);
        animationA.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The views swap here, between the two stages, so the second half of the flip
                // plays on viewB.
                viewA.setVisibility(View.GONE);
                viewB.setVisibility(View.VISIBLE);
                viewB.startAnimation(animationB);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewA.startAnimation(animationA);
        // This listener only needs to be attached before A's end callback starts animationB.
        animationB.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The callback is run without a null check, so callers must pass a Runnable.
                onAnimationEnd.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Unlike flipViews, both stages play on animationView, while the arrays only have their
     * visibility switched at the midpoint.
     */
    public static void flipViewGroups(Context context, View animationView,
                                      View[] viewsA, View[] viewsB,
                                      long duration, Runnable onAnimationEnd) {
        setViewsVisibility(viewsA, View.VISIBLE);
        setViewsVisibility(viewsB, View.GONE);

        Animation animationA = AnimationUtils.loadAnimation(context, R.anim.anim_flip_y_1);
        animationA.setDuration(duration);
        animationA.setInterpolator(new AccelerateInterpolator(1.5f));
        Animation animationB = AnimationUtils.loadAnimation(context, R.anim.anim_flip_y_2);
        animationB.setInterpolator(new DecelerateInterpolator(1.5f));
        animationB.setDuration(duration);

        animationA.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The arrays are read when this callback runs, so changes made to their elements
                // before then decide which views are swapped.
                setViewsVisibility(viewsA, View.GONE);
                setViewsVisibility(viewsB, View.VISIBLE);
                animationView.startAnimation(animationB);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationView.startAnimation(animationA);
        animationB.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs once, after the second stage finishes; callers must pass a non-null
                // Runnable.
                onAnimationEnd.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * An empty array does nothing; every element must be non-null.
     */
    private static void setViewsVisibility(View[] views, int visibility){
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

}
