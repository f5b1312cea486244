/*
 * Shows the reward prompt dialog and reports its use to analytics. Showing it logs a show event.
 * Tapping the card logs a watch click and runs the reward callback. Any other way of closing it
 * logs a close click through the dismiss listener set in the constructor. The card path removes
 * that listener before dismissing, so one tap is never counted as both a watch and a close.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.minovex.analytics.Analytics;
import com.minovex.ui.widget.ImageTintTouchListener;

public class RewardPrepareDialog extends BaseAnimDialog {

    private final Runnable rewardCallback;

    public RewardPrepareDialog(Context context, Runnable rewardCallback) {
        super(context, R.style.ColorImgPrepareDialog);
        this.rewardCallback = rewardCallback;

        // Runs on every dismiss that happens while it is still registered, so the close button
        // needs no logging of its own.
        setOnDismissListener(RewardPrepareDialog::trackDismiss);
    }

    private static void trackDismiss(DialogInterface dialog) {
        Analytics.FirstRewardDialogEvents.logCloseClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_watch_reward);
        ImageView imageView = findViewById(R.id.iv_close);
        imageView.setOnClickListener(this::onCloseClicked);
        imageView.setOnTouchListener(new ImageTintTouchListener(imageView));
        findViewById(R.id.card_btn).setOnClickListener(this::onCardClicked);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onCardClicked(View view) {
        // Cleared before dismiss so trackDismiss does not also log a close click; the callback
        // runs only after the dialog is gone.
        setOnDismissListener(null);
        dismiss();
        Analytics.FirstRewardDialogEvents.logWatchClick();

        rewardCallback.run();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // With no window, both the layout change and the show event are skipped.
        if(window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(params);
        Analytics.FirstRewardDialogEvents.logShow();
    }
}
