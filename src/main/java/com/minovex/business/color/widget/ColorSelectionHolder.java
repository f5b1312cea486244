/*
 * Shows one colour as a NumberMarkerDrawable inside an ImageView and runs its animations. bindData
 * sets the static look: number and colour, progress ring when selected, check mark when filled
 * equals total, and press feedback only while unfinished; for items flagged complete or increasing
 * it stops early so the animation the adapter starts next controls the drawable. animator holds
 * the completion animation and animator2 the progress increase; each start cancels or ends what
 * would clash, and onRecycle stops both before the view is reused.
 */
package com.minovex.business.color.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.minovex.color.fill.view.NumberMarkerDrawable;

/**
 * 用于颜色块填充的holder
 */

public class ColorSelectionHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;
    private NumberMarkerDrawable colorNumberDrawable;
    private ValueAnimator animator2;
    private Animator animator;

    private int color;

    interface ImageClickListener {
        void onImageClicked(ColorItem itemData, ColorSelectionHolder data);
    }

    private ColorItem item;

    private ColorSelectionHolder(View itemView, NumberMarkerDrawable.MarkerConfig param) {
        super(itemView);
        imageView = (ImageView) itemView;
        colorNumberDrawable = new NumberMarkerDrawable(param);
        imageView.setImageDrawable(colorNumberDrawable);
        if (Build.VERSION.SDK_INT < 21) {
            itemView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * The click lambda reads the item field at click time, so it reports whichever item is bound
     * then.
     */
    public void bindData(final ColorItem itemData, final ImageClickListener listener) {
        this.item = itemData;
        color = Color.parseColor(itemData.colorHex);
        //取消动画后需复位变换关系
        imageView.setScaleY(1.0f);
        imageView.setScaleX(1.0f);

        imageView.setOnClickListener(v -> {
            listener.onImageClicked(item, this);
        });
        boolean isDone = itemData.totalCount == itemData.filledCount;
        // 已经填充完毕的item不显示按压效果
        if (isDone) {
            imageView.setOnTouchListener(null);
        } else {
            imageView.setOnTouchListener(new TouchFeedbackListener());
        }

        colorNumberDrawable.setNumber(itemData.number, color);

        // The adapter starts an animation right after binding these items, so their drawable is
        // left untouched here.
        if (itemData.complete) {
            return;
        } else if (itemData.increasing) {
            return;
        }
        if (!itemData.selected) {
            colorNumberDrawable.setShowProgress(false);
        } else {
            colorNumberDrawable.setShowProgress(true);
            // Progress is the filled fraction, e.g. 3 of 12 gives 0.25.
            colorNumberDrawable.setProgress((float) itemData.filledCount / itemData.totalCount);
        }
        if (!isDone) {
            colorNumberDrawable.setShowText(true);
            colorNumberDrawable.setShowPath(false);
        } else {
            // A finished item shows the full check path with no ring or number, overriding the
            // ring set above for a selected item.
            colorNumberDrawable.setShowProgress(false);
            colorNumberDrawable.setShowText(false);
            colorNumberDrawable.setShowPath(true);
            colorNumberDrawable.setPathProgress(1f);
        }
        colorNumberDrawable.invalidateSelf();
    }

    /**
     * Darkens the image with a colour filter while pressed and clears it on up, cancel or outside;
     * returning false leaves the event to the click listener.
     */
    private static class TouchFeedbackListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ((ImageView) v).clearColorFilter();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((ImageView) v).setColorFilter(Color.parseColor("#33000000"));
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                ((ImageView) v).clearColorFilter();
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                ((ImageView) v).clearColorFilter();
            }
            return false;
        }
    }

    /**
     * The adapter passes its removal setting here, so removed items shrink away after the check
     * mark.
     */
    public void animateComplete(Animator.AnimatorListener l, boolean needExtraAnim) {
        if (needExtraAnim) {
            animateCompleteWithScale(l);
        } else {
            animateComplete(l);
        }
    }

    /**
     * Runs the ring-then-check animation for 500 ms, then a 400 ms shrink of both axes to zero;
     * the listener is on the whole set, so its end fires only after the shrink. Earlier animations
     * are cancelled first so two never drive the drawable at once.
     */
    private void animateCompleteWithScale(Animator.AnimatorListener l) {
        if (animator != null) {
            animator.cancel();
        }
        if (animator2 != null) {
            animator2.cancel();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f, 2f);
        valueAnimator.setInterpolator(new AccelerateEaseInterpolator());
        // Values 0 to 1 fill the ring with the number shown, 1 to 2 draw the check path; at 1.4
        // the path is 40% drawn.
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (value <= 1f) {
                colorNumberDrawable.setShowText(true);
                colorNumberDrawable.setShowPath(false);
                colorNumberDrawable.setShowProgress(true);
                colorNumberDrawable.setProgress(value);
            } else {
                colorNumberDrawable.setShowText(false);
                colorNumberDrawable.setShowPath(true);
                colorNumberDrawable.setShowProgress(false);
                colorNumberDrawable.setPathProgress(value - 1f);
            }
            colorNumberDrawable.invalidateSelf();
        });
        valueAnimator.setDuration(500);
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0f);
        ObjectAnimator scaleAnimY2 = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 0f);
        // AnticipateInterpolator first pulls the scale slightly above 1 before shrinking it.
        scaleAnimX.setInterpolator(new AnticipateInterpolator());
        scaleAnimY2.setInterpolator(new AnticipateInterpolator());
        scaleAnimX.setDuration(400);
        scaleAnimY2.setDuration(400);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(scaleAnimX, scaleAnimY2);
        animatorSet.playSequentially(valueAnimator, animatorSet2);
        animatorSet.addListener(l);
        animatorSet.start();
        animator = animatorSet;
    }

    /**
     * Same ring-then-check sequence over 1000 ms with no shrink. The local animator shadows the
     * field and is stored into it at the end.
     */
    private void animateComplete(Animator.AnimatorListener l) {
        if (animator != null) {
            animator.cancel();
        }
        if (animator2 != null) {
            animator2.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f, 2f);
        animator.setInterpolator(new AccelerateEaseInterpolator());
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (value <= 1f) {
                colorNumberDrawable.setShowText(true);
                colorNumberDrawable.setShowPath(false);
                colorNumberDrawable.setShowProgress(true);
                colorNumberDrawable.setProgress(value);
            } else {
                colorNumberDrawable.setShowText(false);
                colorNumberDrawable.setShowPath(true);
                colorNumberDrawable.setShowProgress(false);
                colorNumberDrawable.setPathProgress(value - 1f);
            }
            colorNumberDrawable.invalidateSelf();
        });
        animator.addListener(l);
        animator.setDuration(1000);
        animator.start();
        this.animator = animator;
    }

    /**
     * Animates the ring by one unit of filled count, from (f - 1) / t to f / t; for 3 of 12 that
     * is about 0.167 to 0.25. With no bound item, a running completion animation or a full item it
     * returns without ever calling the listener.
     */
    public void animateIncrease(Animator.AnimatorListener animatorListener) {
        if (item == null) {
            return;
        }
        if (animator != null && animator.isRunning()) {
            return;
        }
        int f = item.filledCount;
        int t = item.totalCount;
        if (f >= t) {
            return;
        }
        if (animator2 != null) {
            // end, not cancel, jumps the previous increase to its final value and fires its end
            // listener before the new one starts.
            animator2.end();
        }
        animator2 = ValueAnimator.ofFloat((f - 1f) / t, f / (float) t);
        animator2.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            colorNumberDrawable.setShowText(true);
            colorNumberDrawable.setShowPath(false);
            colorNumberDrawable.setShowProgress(true);
            colorNumberDrawable.setProgress(value);
            colorNumberDrawable.invalidateSelf();
        });
        animator2.addListener(animatorListener);
        animator2.setDuration(500);
        animator2.start();
    }

    /**
     * Cancelling before removing listeners lets the adapter's callbacks see the cancellation;
     * afterwards the animators no longer call back.
     */
    public void onRecycle() {
        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
        }
        if (animator2 != null) {
            animator2.cancel();
            animator2.removeAllListeners();
            animator2.removeAllUpdateListeners();
        }
    }

    /**
     * Builds a square ImageView sized by cs_item_width and wraps it in a holder using the shared
     * config.
     */
    public static ColorSelectionHolder create(Context context, NumberMarkerDrawable.MarkerConfig param) {
        ImageView imageView = new ImageView(context);
        int with = context.getResources().getDimensionPixelSize(R.dimen.cs_item_width);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(with, with));
        return new ColorSelectionHolder(imageView, param);
    }

    /**
     * Spends the first 70% of the time accelerating to 0.7, then moves linearly to 1; 3.3333333 is
     * about 1 / 0.3. Input 0.35 gives 0.7 × 0.5² = 0.175, input 0.7 gives 0.7 on both branches,
     * and 1 gives 1.
     */
    private static class AccelerateEaseInterpolator implements Interpolator {
        private final static AccelerateInterpolator accelerateInterpolator;

        static {
            accelerateInterpolator = new AccelerateInterpolator();
        }

        @Override
        public float getInterpolation(float input) {
            if (input < 0.7f) {
                return 0.7f * accelerateInterpolator.getInterpolation(input * (1f / 0.7f));
            } else {
                return 0.7f + 0.3f * (3.3333333f * (input - 0.7f));
            }
        }
    }
}
