/*
 * Drives a delayed re-selection of a block on the fill view during the first-run guide, posting
 * work on a supplied Handler. create returns an instance only while the guide flag is unset.
 * Constructing one sets that flag and the welcome flag at once. scheduleShow stores a pending id
 * and index; 300 ms later the selection is cleared, and 200 ms after that the stored block is
 * selected. markGuideShown sets the finished flag, after which scheduleShow and cancelGuide return
 * early.
 */
package com.minovex.business.color.draw.guide;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.minovex.App;
import com.minovex.abtest.ABTestConfigManager;
import com.minovex.abtest.ABTestScheme;
import com.minovex.analytics.Analytics;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.ui.widget.RubikTextView;

public class GuideDelayController {
    private RelativeLayout container;
    private FillColorImageView fillView;
    private RubikTextView hintView;
    private Handler handler;
    private final ABTestScheme abTestConfig;

    private GuideDelayController(RelativeLayout container,
                                 FillColorImageView fillView,
                                 Handler handler) {
        this.container = container;
        this.fillView = fillView;
        this.handler = handler;
        this.abTestConfig = ABTestConfigManager.getInstance().loadScheme(App.getInstance());
        // Setting the flag here means create returns null on every later call, even before this
        // guide finishes.
        GuideManager.markGuideShown();
        GuideManager.setWelcomeNeeded(true);
    }

    public static GuideDelayController create(RelativeLayout container,
                                              FillColorImageView fillView,
                                              Handler handler) {
        if (GuideManager.isGuideShown()) {
            // Null tells the caller there is no guide to run, so callers must check for it.
            return null;
        }
        return new GuideDelayController(container, fillView, handler);
    }

    private boolean guideShown;
    private boolean finished;

    public void markGuideShown(boolean imageRect) {
        // The analytics event is logged only on the first call with true; later calls skip it.
        if (imageRect && !guideShown) {
            guideShown = imageRect;
            Analytics.NewUserGuideEvents.logFinishColoringNumber1();
        }

        if (finished) {
            return;
        }
        finished = true;
    }

    public void cancelGuide() {
        if (finished) {
            return;
        }

        removeCallbacks();
    }

    private int pendingIndex;
    private Integer pendingId;
    // Clears the selection first, then re-applies the pending one shortly after.
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (fillView == null) {
                return;
            }
            fillView.selectBlock(null, 0);
            handler.postDelayed(notifyRunnable, 200);
        }
    };
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (fillView == null) {
                return;
            }
            fillView.selectBlock(pendingId, pendingIndex);
        }
    };


    public void scheduleShow(Integer pendingId, int pendingIndex) {
        if (finished) {
            return;
        }
        // Repeated calls overwrite these values and each posts another run, so every queued run
        // selects the latest block.
        this.pendingId = pendingId;
        this.pendingIndex = pendingIndex;

        handler.postDelayed(showRunnable, 300);
    }

    private Runnable removeHintRunnable = new Runnable() {
        @Override
        public void run() {
            if (container == null || hintView == null) {
                return;
            }
            container.removeView(hintView);
        }
    };

    public void removeCallbacks() {
        if (handler != null) {
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(notifyRunnable);
        }
    }

}
