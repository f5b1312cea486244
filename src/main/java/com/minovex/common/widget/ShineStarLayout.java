/*
 * FrameLayout that scatters small star images and animates each one forever with a pulsing scale
 * and fade. The attributes give the drawable, the star count, the cycle duration and a size; the
 * stars are built once during construction, and only when attributes are present. A count of
 * exactly 5 uses fixed positions with start delays 500 ms apart, and any other count uses random
 * positions. Each star's AnimatorSet is kept so it can be cancelled on detach and started again on
 * attach.
 */
package com.minovex.common.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.minovex.AppStyles;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShineStarLayout extends FrameLayout {

    private int starResId;
    /**
     * Set only in initAttributes when attrs are non-null; addStar depends on it.
     */
    private Context context;
    private int starCount;
    private int starSize;
    private long duration;
    private final List<AnimatorSet> starAnimators = new ArrayList<>();

    public ShineStarLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ShineStarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ShineStarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Without attributes no stars are created, so the code-only constructor gives an empty
        // layout.
        if (attrs==null) return;
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, AppStyles.Styleable.ShineStarLayout, 0, 0);
        starResId = ta.getResourceId(2, R.drawable.icon_stars);
        starCount = ta.getInt(0, 5);
        duration = ta.getInt(3, 2500);
        // Attribute 4 is read as a dimension resource id (default s100) and resolved to pixels.
        starSize = context.getResources().getDimensionPixelSize(ta.getResourceId(4, R.dimen.s100));
        ta.recycle();
        // Must come after the reads above, because star creation uses starCount, starResId and
        // duration.
        initStars(context);
    }

    private void initStars(Context context) {
        if (context==null) return;
        if (starCount == 5) {
            addStarsFixed();
        } else {
            addStarsStaggered();
        }
    }

    private void addStarsStaggered() {
        Random sr = new Random();
        for (int i=0; i < starCount; i++) {
            // The delay grows by 500 ms per star; for example, the third star (i = 2) waits 1000
            // ms. Positions are random fractions in [0, 1).
            addStar(sr, 500*i, sr.nextFloat(), sr.nextFloat());
        }
    }

    private void addStarsFixed() {
        Random sr = new Random();
        addStar(sr, 500L, 0.2f, 0.8f);
        addStar(sr, 1000L, 0.1f, 0.3f);
        addStar(sr, 1500L, 0.3f, 0.5f);
        addStar(sr, 2000L, 0.6f, 0.1f);
        addStar(sr, 2500L, 0.9f, 0.7f);
    }

    private void addStar(Random sr, long delay, float leftPercent, float topPercent) {
        ImageView star = new ImageView(context);
        star.setScaleType(ImageView.ScaleType.FIT_XY);
        star.setImageResource(starResId);
        // The size falls between one and two times s8; for example, a random 0.5 with s8 = 24 px
        // gives 36 px.
        int size = (int) ((sr.nextFloat() + 1) * context.getResources().getDimensionPixelSize(R.dimen.s8));
        int max = context.getResources().getDimensionPixelSize(R.dimen.s100);
        // Keeps each star inside an s100 square. Example: s100 = 300 and size = 36 give max = 264,
        // so leftPercent 0.2 gives a 52 px left margin.
        max -= size;
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.setMargins((int) (max * leftPercent), (int) (max * topPercent), 0, 0);
        addView(star, layoutParams);
        AnimatorSet animatorSet = createStarAnimation(star, delay);

        // Uses the same delay as the hold animation, so the star stays hidden until the looping
        // set begins.
        animatorSet.setStartDelay(delay);
        animatorSet.start();
        starAnimators.add(animatorSet);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (AnimatorSet set : starAnimators) {
            // Restarts sets that were cancelled by an earlier detach; sets already running are
            // left alone.
            if (!set.isStarted()) set.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (AnimatorSet set : starAnimators) {
            // Stops the infinite loops so they do not keep running while the view is off the
            // window.
            set.cancel();
        }
        super.onDetachedFromWindow();
    }

    private AnimatorSet createStarAnimation(ImageView iv, long delay) {
        // A 0 to 0 alpha view animation with fillBefore, lasting the start delay, keeps the star
        // invisible before the property animators take over.
        AlphaAnimation alpha = new AlphaAnimation(0F, 0F);
        alpha.setFillBefore(true);
        alpha.setDuration(delay);
        iv.startAnimation(alpha);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv, SCALE_X, 0.6f, 1f, 0.6f);
        ObjectAnimator scaleY= ObjectAnimator.ofFloat(iv, SCALE_Y, 0.6f, 1f, 0.6f);
        // Each cycle scales 0.6 to 1 to 0.6 and fades 0 to 1 to 0 over duration, with a decelerate
        // curve.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(iv, ALPHA, 0.0f, 1f, 0.0f);
        AnimatorSet animatorSet   = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, alphaAnim);
        // The repeat is set on each child animator because an AnimatorSet has no repeat of its
        // own.
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnim.setRepeatCount(ObjectAnimator.INFINITE);

        scaleX.setRepeatMode(ObjectAnimator.RESTART);
        scaleY.setRepeatMode(ObjectAnimator.RESTART);
        alphaAnim.setRepeatMode(ObjectAnimator.RESTART);

        scaleX.setDuration(duration);
        scaleY.setDuration(duration);
        alphaAnim.setDuration(duration);

        scaleX.setInterpolator(new DecelerateInterpolator());
        scaleY.setInterpolator(new DecelerateInterpolator());
        alphaAnim.setInterpolator(new DecelerateInterpolator());

        animatorSet.setTarget(iv);
        return animatorSet;
    }
}
