/*
 * Image view that tells one Boolean listener when it starts or stops lying fully inside the
 * horizontal span from 0 to the display width. A global-layout listener is added on attach and
 * removed on detach. After each layout pass it reads the view's x position in the window and fires
 * only when the state changes, keeping the latest state in isShowing. Window focus changes also
 * send isShowing && focus, without changing isShowing.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.support.v4.util.Consumer;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

/**
 * 在视图完整进入或离开屏幕宽度范围时通知监听器;
 * 窗口焦点变化时也会通知当前的显示状态
 */
public class AttachListenImageView extends AppCompatImageView {

    /**
     * May be null; the state is still tracked, but nobody is told.
     */
    private Consumer<Boolean> mAttachListener;

    /**
     * Read once in init and not updated afterwards.
     */
    private int mScreenWidth;

    /**
     * Starts false, so the first layout where the view fits sends true.
     */
    private boolean isShowing;

    private int[] mLocation = new int[2];

    private ViewTreeObserver.OnGlobalLayoutListener localListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            final int viewWidth = getWidth();
            // A zero width means the view is not laid out yet; returning here stops an unmeasured
            // view from counting as fully visible.
            if (viewWidth == 0) {
                return;
            }
            getLocationInWindow(mLocation);
            // Example: with a display width of 1080, a 300 px wide view at x = 800 ends at 1100 >
            // 1080, so it counts as not showing.
            if (mLocation[0] < 0 || mLocation[0] + viewWidth > mScreenWidth) {
                if (isShowing) {
                    isShowing = false;
                    if (mAttachListener != null) {
                        mAttachListener.accept(false);
                    }
                }
            } else {
                if (!isShowing) {
                    isShowing = true;
                    if (mAttachListener != null) {
                        mAttachListener.accept(true);
                    }
                }
            }
        }
    };

    public AttachListenImageView(Context context) {
        super(context);
        init();
    }

    public AttachListenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AttachListenImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setAttachListener(Consumer<Boolean> attachListener) {
        mAttachListener = attachListener;
    }

    public boolean isShowing() {
        return isShowing;
    }

    private void init() {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(localListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(localListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (mAttachListener != null) {
            // Example: losing focus while showing sends false but keeps isShowing true, so later
            // layouts send nothing until the bounds state flips.
            mAttachListener.accept(isShowing && hasWindowFocus);
        }
    }
}
