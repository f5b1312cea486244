/*
 * Shows a count badge over an image in the middle of the container, then flies it to a target
 * point. play adds a fresh view, then runs a set of two animators one after the other: a 750 ms
 * grow from half to full size, then a 600 ms flight along a curve toward the target while the view
 * shrinks. The container and the target coordinates are the shared state. setTarget only affects
 * flights built by later play calls. The running set is kept in currentAnimator so cancel can
 * remove the view and stop it.
 */
package com.minovex.business.pay;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.coloringgame.artdesgin.R;
import com.minovex.business.daily.DampedCosineInterpolator;
import com.minovex.common.animation.BezierEvaluator;

/**
 * 贝瑟尔曲线的飞行灯泡
 */
public class FloatingTipAnimator {
    /**
     * Parent the badge is added to and removed from; its size at play time sets the start point
     * and the curve's bend.
     */
    private final ViewGroup container;

    private View tipView;
    /**
     * Flight destination in the container's coordinates; the flight ends with the view's top-left
     * corner at this point.
     */
    private int targetX;
    private int targetY;

    private final int tipWidth;
    private final int tipHeight;
    /**
     * Set of the most recent play; cancel acts only on this one, and earlier sets keep running.
     */
    private Animator currentAnimator;
    private Handler handler;

    public FloatingTipAnimator(ViewGroup container, int targetX, int targetY) {
        this.container = container;
        this.targetX = targetX;
        this.targetY = targetY;

        this.handler = new Handler();

        Resources res = container.getResources();
        tipWidth = res.getDimensionPixelSize(R.dimen.s100);
        tipHeight = res.getDimensionPixelSize(R.dimen.s133);

    }

    public void setTarget(int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }

    /**
     * Each call builds a new view and a new set, so calls that overlap put several badges on
     * screen at once.
     */
    public void play(int count, Animator.AnimatorListener listener) {
        showTip(count, listener);
    }

    /**
     * The view comes out of the container before the set is stopped.
     */
    public void cancel() {
        removeTipView();
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
    }

    private void showTip(int count, Animator.AnimatorListener listener) {
        // The badge size comes from the two dimensions read in the constructor, not from the
        // image.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(tipWidth, tipHeight);// 布局
        int width = container.getWidth();
        int height = container.getHeight();

        TipsImageView2 view = new TipsImageView2(container.getContext());
        view.setNumber("+" + count);
        view.setLayoutParams(lp);
        container.addView(view);
        // Centres the view with integer division: a 1080 px wide container and a 300 px badge give
        // x = 540 - 150 = 390.
        view.setX(width / 2 - tipWidth / 2);
        view.setY(height / 2 - tipHeight / 2);
        view.setImageResId(R.drawable.img_electric_light_new);

        // Hidden until the set starts, so the view is not drawn at full size before the grow step
        // first scales it to 0.5.
        view.setVisibility(View.INVISIBLE);

        tipView = view;


        startAnimation(listener);
    }


    private void startAnimation(Animator.AnimatorListener listener) {
        Animator animatorSet = buildAnimatorSet();
        // Kept in a final local so the end callback removes the view of this play, even if a later
        // play has replaced tipView.
        final View animView = tipView;
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                tipView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animView.clearAnimation();
                // The badge is removed from the container when the set ends, so no view is left
                // behind.
                container.removeView(animView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (listener != null) {
            // The caller's listener is added after the internal one, so its end callback runs
            // after the view has been removed.
            animatorSet.addListener(listener);
        }
        animatorSet.start();
        // Stored after start, so it is still the previous set while start() runs the start
        // callbacks.
        currentAnimator = animatorSet;
    }


    private void removeTipView() {
        if (tipView != null) {
            tipView.clearAnimation();
            container.removeView(tipView);
        }

    }


    private Animator buildAnimatorSet() {
        Animator scaleAnim = buildScaleAnimator(tipView);
        ValueAnimator moveAnim = buildMoveAnimator(tipView);

        AnimatorSet animatorSet = new AnimatorSet();

        // Grow first, then fly: the flight starts only after the 750 ms grow step ends.
        animatorSet.playSequentially(scaleAnim, moveAnim);
        animatorSet.setTarget(tipView);
        return animatorSet;
    }


    private ValueAnimator buildMoveAnimator(View view) {
        // Start and end points go to the evaluator as PointF values, and the listener below copies
        // each value to the view. The start point is the view's position when the set is built,
        // which is the centre set by showTip.
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(
                computeControlPoint((int) view.getX(), (int) view.getY(),
                        targetX, targetY)),
                new PointF(view.getX(), view.getY()),
                new PointF(targetX, targetY));
        animator.addUpdateListener(new PositionUpdateListener(view));
        animator.setTarget(view);
        // Accelerating, so the badge leaves slowly and speeds up as it nears the target.
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(600);
        return animator;
    }


    private PointF computeControlPoint(int x1, int y1, int x2, int y2) {
        PointF controlPoint = new PointF();
        // Bends the curve to the left of the start by a fifth of the container width: with a 1000
        // px container and x1 = 450 the control x is 250.
        controlPoint.x = x1 - container.getWidth() * 0.2f;
        // Integer half of the vertical drop, measured from the container's top edge and not from
        // either end point: y1 = 800 and y2 = 100 give y = 350.
        controlPoint.y = (y1 - y2) / 2;

        return controlPoint;
    }


    private Animator buildScaleAnimator(View view) {
        // Scales from 0.5 to 1 on both axes at once, timed by the damped cosine interpolator set
        // below.
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.5f, 1f);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.5f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleAnimX, scaleAnimY);
        animatorSet.setInterpolator(new DampedCosineInterpolator(0.2, 20.0));
        animatorSet.setDuration(750);
        animatorSet.setTarget(view);
        return animatorSet;
    }


    private static class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private final View view;

        public PositionUpdateListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointF = (PointF) animation.getAnimatedValue();
            view.setX(pointF.x);
            view.setY(pointF.y);
            float fraction = animation.getAnimatedFraction();
            // Shrinks the view as it flies, from full size toward zero, using the fraction after
            // the accelerate interpolator, so most of the shrinking happens near the target.
            view.setScaleX(1f - fraction);
            view.setScaleY(1f - fraction);
        }
    }


}
