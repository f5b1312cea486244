/*
 * Base dialog that wraps show with system-UI calls from SystemUiUtils and then plays a short scale
 * bounce on the decor view; subclasses call super.show and afterwards adjust their own window.
 */
package com.minovex.ui.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.minovex.common.util.SystemUiUtils;

public class BaseAnimDialog extends Dialog {

    /**
     * Starts true and this class never assigns it again, so both system-UI helpers always run.
     */
    private boolean animationEnabled = true;

    public BaseAnimDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        final Window win = getWindow();
        // setFullscreenFlag receives false before the window is shown and true only after
        // hideSystemUi has been applied to the decor view.
        setWindowState(false, win);
        super.show();
        applyDecorStyle();
        setWindowState(true, win);
        playBounceAnimation(win);
    }

    public void playBounceAnimation(Window window) {
        if (window == null) {
            return;
        }
        View root = window.getDecorView();
        if (root == null) {
            return;
        }

        AnimatorSet set = new AnimatorSet();
        // The scale runs from 0.6 up to 1.1, back to 0.95, then settles at 1; setDuration gives
        // each child animation 167 ms.
        set.playSequentially(ObjectAnimator.ofFloat(root, "scaleX", 0.6f, 1.1f),
                ObjectAnimator.ofFloat(root, "scaleX", 1.1f, 0.95f),
                ObjectAnimator.ofFloat(root, "scaleX", 0.95f, 1f));

        set.playSequentially(ObjectAnimator.ofFloat(root, "scaleY", 0.6f, 1.1f),
                ObjectAnimator.ofFloat(root, "scaleY", 1.1f, 0.95f),
                ObjectAnimator.ofFloat(root, "scaleY", 0.95f, 1f));

        set.setDuration(167);
        set.start();
    }

    protected void applyDecorStyle() {
        if (animationEnabled) {
            SystemUiUtils.hideSystemUi(getWindow().getDecorView());
        }
    }

    public void setWindowState(boolean attributesChanged, Window window) {
        if (window == null || !animationEnabled) {
            return;
        }
        SystemUiUtils.setFullscreenFlag(attributesChanged, window);
    }
}
