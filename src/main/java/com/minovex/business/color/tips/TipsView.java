/*
 * Hint button that inflates view_tips, shows a one-shot GIF on a ProgressExIV and overlays a badge
 * card in one of three modes: a count, an "AD" label or a network-error icon. Each mode turns the
 * progress ring off and invalidates it. playAnimation replays the GIF from its first frame, and
 * destroy detaches and recycles it.
 */
package com.minovex.business.color.tips;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;

import pl.droidsonroids.gif.GifDrawable;

public class TipsView extends FrameLayout {
    private ProgressExIV progressView;
    private FrameLayout cardNum;
    private TextView numberText;
    private ImageView flagIcon;

    private GifDrawable animation;
    private int smallCardWidth;
    private int largeCardWidth;
    private int number;

    private boolean dismissed;

    public TipsView(Context context) {
        super(context);
        initViews();
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Uses a GIF supplied by the caller instead of decoding tips_anim; destroy recycles it either
     * way.
     */
    public TipsView(Context context, GifDrawable animation) {
        super(context);
        this.animation = animation;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_tips, this);
        progressView = findViewById(R.id.iv_hints);
        cardNum = findViewById(R.id.card_num);
        numberText = findViewById(R.id.tv_num);
        flagIcon = findViewById(R.id.iv_flag);

        smallCardWidth = getResources().getDimensionPixelSize(R.dimen.s18);
        largeCardWidth = getResources().getDimensionPixelSize(R.dimen.s24);

        // Falls back to the bundled resource; the null check that follows covers a null result,
        // which leaves the view without animation.
        if (animation == null) {
            animation = GifDrawable.createFromResource(getResources(), R.drawable.tips_anim);
        }
        if (animation != null) {
            // Stopped with a single loop so the first frame stays visible until playAnimation
            // runs.
            animation.setLoopCount(1);
            animation.stop();
            progressView.setImageDrawable(animation);
        }
    }

    public void destroy(Activity activity) {
        dismissed = true;
        // The drawable is detached from the view before it is recycled, so the view never draws a
        // recycled GIF; later playAnimation calls then return early.
        progressView.setImageDrawable(null);
        progressView.setBackground(null);
        if (animation != null) {
            animation.recycle();
            animation = null;
        }
    }

    public void setReverseProgress(boolean reverseProgress) {
        progressView.setReverseProgress(reverseProgress);
    }

    public ImageView getIvHints() {
        return progressView;
    }

    public void setNumber(int number) {
        flagIcon.setVisibility(View.INVISIBLE);
        numberText.setVisibility(View.VISIBLE);
        cardNum.setVisibility(View.VISIBLE);
        // Counts below 100 show as digits in the narrow card, e.g. 7 shows "7"; 100 or more, e.g.
        // 150, shows the overflow string in the wider card.
        if (number < 100) {
            numberText.setText(String.valueOf(number));
            setNumCardWith(smallCardWidth);
        } else {
            numberText.setText(R.string.pbn_draw_hints_num_more_than_99);
            setNumCardWith(largeCardWidth);
        }
        this.number = number;
        flagIcon.setImageDrawable(null);
        progressView.setProgressEnable(false);
        progressView.invalidate();
    }

    public void showAd() {
        cardNum.setVisibility(View.VISIBLE);
        flagIcon.setVisibility(View.INVISIBLE);
        numberText.setVisibility(View.VISIBLE);
        numberText.setText("AD");
        setNumCardWith(smallCardWidth);
        flagIcon.setImageDrawable(null);
        progressView.setProgressEnable(false);
        progressView.invalidate();
    }

    /**
     * Unlike the other modes, this keeps the previous number text and only hides it.
     */
    public void showNetworkError() {
        cardNum.setVisibility(View.VISIBLE);
        numberText.setVisibility(View.INVISIBLE);
        flagIcon.setVisibility(View.VISIBLE);
        progressView.setProgressEnable(false);
        progressView.invalidate();
        flagIcon.setImageResource(R.drawable.ic_network_err);
    }

    public void playAnimation() {
        if (animation == null) {
            return;
        }
        // Rewinds to the first frame and restores the single loop before starting, so each call
        // plays once from the start.
        animation.reset();
        animation.setLoopCount(1);
        animation.start();
    }

    private void setNumCardWith(int width) {
        // The cast requires the card's parent to be a FrameLayout; the new width takes effect
        // through setLayoutParams, which requests a layout.
        LayoutParams params = (FrameLayout.LayoutParams) cardNum.getLayoutParams();
        params.width = width;
        cardNum.setLayoutParams(params);
    }
}
