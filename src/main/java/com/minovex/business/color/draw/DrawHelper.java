package com.minovex.business.color.draw;

import android.view.View;
import android.widget.RelativeLayout;

import com.minovex.business.color.draw.guide.GuideHintPresenter;
import com.minovex.business.color.draw.guide.GuideManager;
import com.minovex.business.color.tips.TipsView;
import com.minovex.color.fill.FillColorImageView;

/**
 * The "more hints" button beside the tips button, shown once no tip is left, and the first-time
 * guide that keeps the tips button hidden until the guide picture reaches its hint step.
 */
public class DrawHelper implements ColorDrawTipsController.TipsCountListener {
    /** Whether this run of the app is the first to colour; read at start, before a guide marks itself shown. */
    private static boolean guidePending;

    private final View tipsButton;
    private final TipsView tipsCountView;
    private final GuideHintPresenter guidePresenter;
    private ColorDrawTipsController tipsController;

    public static void init() {
        guidePending = !GuideManager.isGuideShown();
    }

    public DrawHelper(ColorDrawActivity activity, RelativeLayout root, FillColorImageView fillView,
                      View tipsButton, TipsView tipsCountView) {
        this.tipsButton = tipsButton;
        this.tipsCountView = tipsCountView;
        guidePresenter = guidePending ? new GuideHintPresenter(activity, root, fillView, tipsCountView) : null;
    }

    public void start() {
        if (guidePresenter != null && tipsCountView != null) {
            tipsCountView.setVisibility(View.INVISIBLE);
        }
        if (tipsButton != null) {
            tipsButton.setOnClickListener(v -> {
                if (tipsController != null) tipsController.openShop();
            });
        }
    }

    public void onBlockSelected(int block) {
        if (guidePresenter != null) {
            guidePresenter.onStep(block);
        }
    }

    @Override
    public void bindTipsController(ColorDrawTipsController controller) {
        tipsController = controller;
        if (guidePresenter != null) guidePresenter.setListener(controller);
    }

    @Override
    public void onTipsCountChanged(int count) {
        if (tipsButton != null && tipsCountView != null) {
            tipsButton.setVisibility(count <= 0 && tipsCountView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    public void release() {
        if (guidePresenter != null) {
            guidePresenter.cancelHints();
        }
        guidePending = false;
    }
}
