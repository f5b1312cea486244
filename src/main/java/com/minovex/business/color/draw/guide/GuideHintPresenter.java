/*
 * Shows the guide's hint bubbles over the fill view and slides the tips view in. onStep does
 * nothing while the tips view is visible. Otherwise it slides the tips in at step 7 if the right
 * hint doesn't exist yet, and adds the left hint once. slideInTips shows the tips view as its
 * animation starts and, when it ends, notifies the listener and adds the right hint. Each hint
 * fades in over 500 ms; a runnable posted on the container fades it out 2000 ms later and removes
 * it once that fade ends.
 */
package com.minovex.business.color.draw.guide;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.business.color.draw.ColorDrawTipsController;
import com.minovex.business.color.tips.TipsView;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.library.base.ScreenUtils;
import com.minovex.ui.widget.RubikTextView;

public class GuideHintPresenter {

    private final RelativeLayout container;
    private final FillColorImageView fillView;
    private final Activity activity;
    private final TipsView tipsView;
    private RubikTextView leftHint;
    private RubikTextView rightHint;
    private ColorDrawTipsController listener;

    public GuideHintPresenter(Activity activity, RelativeLayout container,
                              FillColorImageView fillView, TipsView tipsView) {
        this.container = container;
        this.fillView = fillView;
        this.activity = activity;
        this.tipsView = tipsView;
    }

    public void setListener(ColorDrawTipsController listener) {
        this.listener = listener;
    }

    public void onStep(int step) {
        // The slide-in makes the tips view visible as it starts, so every onStep call after that
        // returns here.
        if (tipsView == null || tipsView.getVisibility() == View.VISIBLE) {
            return;
        }
        // rightHint stays null until the slide-in ends, so it is the guard that keeps the tips
        // from sliding in again once shown.
        if (step == 7 && rightHint == null) {
            slideInTips();
        }
        // leftHint keeps its value after the view is removed, so once created the left hint is
        // never added again.
        if (leftHint == null) {
            showLeftHint();
        }
    }

    public void cancelHints() {
        // Only the pending hide runnables are dropped; hints already added stay in the container.
        if (container != null) {
            container.removeCallbacks(hideLeftRunnable);
            container.removeCallbacks(hideRightRunnable);
        }
    }

    private void showLeftHint() {
        // A destroyed or finishing activity gets no new view, and leftHint stays null.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        leftHint = new RubikTextView(activity);
        RelativeLayout.LayoutParams layoutParams = buildLayoutParams(leftHint, false);
        container.addView(leftHint, layoutParams);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(500);
        leftHint.setAnimation(animation);
        // The delay counts from when the hint is added, so the fade-out starts about 1.5 s after
        // the fade-in ends.
        container.postDelayed(hideLeftRunnable, 2000);
    }

    private Runnable hideLeftRunnable = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is removed only after the fade-out ends, so it stays on screen for
                    // the whole 500 ms.
                    container.removeView(leftHint);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setDuration(500);
            leftHint.clearAnimation();
            leftHint.setAnimation(animation);
        }
    };

    private void showRightHint() {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        rightHint = new RubikTextView(activity);
        RelativeLayout.LayoutParams layoutParams = buildLayoutParams(rightHint, true);
        container.addView(rightHint, layoutParams);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(500);
        rightHint.setAnimation(animation);
        container.postDelayed(hideRightRunnable, 2000);
    }

    private Runnable hideRightRunnable = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    container.removeView(rightHint);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setDuration(500);
            rightHint.clearAnimation();
            rightHint.setAnimation(animation);
        }
    };

    private RelativeLayout.LayoutParams buildLayoutParams(RubikTextView view, boolean right) {
        view.setBackground(null);
        view.setBackgroundResource(R.drawable.bg_guide_hint_drawable);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final int pB = activity.getResources().getDimensionPixelSize(R.dimen.s12);
        final int pH = activity.getResources().getDimensionPixelSize(R.dimen.s20);
        final int pT = activity.getResources().getDimensionPixelSize(R.dimen.s22);

        if (right) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
            lp.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.s57);
        } else {
            // Place the hint just below area 46 when its center is known.
            float[] center = fillView.getAreaCenter(46);
            if (center == null) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.bottomMargin = computeBottomMargin();
            } else {
                // Example: with pH = 20 px and a center of (500, 700), the start margin is 500 -
                // 80 = 420 and the top margin 720.
                lp.setMarginStart((int) center[0] - pH * 4);
                lp.topMargin = (int) center[1] + pH;
            }
        }
        // Both placements share this end margin, the padding, white text and centered gravity.
        lp.setMarginEnd(activity.getResources().getDimensionPixelSize(R.dimen.s5));
        view.setPadding(pH, pT, pH, pB);
        view.setText(right ? R.string.pbn_draw_guide_hint_tips : R.string.pbn_draw_guide_tap_color);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return lp;
    }

    private int computeBottomMargin() {
        int toolsHeight = activity.getResources().getDimensionPixelSize(R.dimen.s72);
        // free is the screen height left after the tools bar and a square of screen width.
        // Example: height 1920, width 1080 and tools 144 give free = 696 and a margin of 348 + 144
        // = 492.
        int free = ScreenUtils.getScreenHeight(activity) - toolsHeight - ScreenUtils.getScreenWidth(activity);
        return free / 2 + toolsHeight;
    }

    public void slideInTips() {
        // The start offset is the tips view's width plus its end margin, so the view begins just
        // past the end edge; in RTL the sign flips.
        int width = tipsView.getWidth() + ((RelativeLayout.LayoutParams) tipsView.getLayoutParams()).getMarginEnd();
        TranslateAnimation animation = new TranslateAnimation(width * (App.getInstance().isRtl() ? -1 : 1), 0, 0, 0);
        animation.setInterpolator(new OvershootInterpolator(4f));
        animation.setDuration(800);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible only when the slide starts; the same visibility makes later onStep
                // calls return early.
                tipsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.showTips();
                }
                showRightHint();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tipsView.startAnimation(animation);
    }

}
