/*
 * Asks the user to confirm leaving and routes the answer to an ExitListener: the leave button logs
 * a leave click and calls onLeave, while the close icon and the continue button both log a
 * continue click and call onStay. Each path logs before dismissing and accepts a null listener.
 * shouldShowExitConfirm separately decides whether the prompt should appear at all.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.coloringgame.artdesgin.R;
import com.minovex.analytics.Analytics;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.library.base.PrefsUtils;

import java.io.File;

public class ExitConfirmDialog extends BaseAnimDialog {

    public interface ExitListener {
        void onLeave();

        void onStay();
    }

    ExitListener listener;

    public ExitConfirmDialog(Context context, ExitListener listener) {
        super(context, R.style.ColorImgPrepareDialog);
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            Analytics.HintsDialogEvents.logShow();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_exit_confirm);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.tv_leave).setOnClickListener(this::onLeaveClick);
        findViewById(R.id.tv_continue).setOnClickListener(this::onContinueClick);
    }

    private void onCloseClick(View view) {
        cancelLeave();
    }

    private void onLeaveClick(View view) {
        confirmLeave();
    }

    private void onContinueClick(View view) {
        cancelLeave();
    }

    private void confirmLeave() {
        Analytics.HintsDialogEvents.logLeaveClick();
        dismiss();
        if (listener != null) {
            listener.onLeave();
        }
    }

    private void cancelLeave() {
        Analytics.HintsDialogEvents.logContinueClick();
        dismiss();
        if (listener != null) {
            listener.onStay();
        }
    }

    /**
     * Returns true at most once while the img_exit_confirm preference stays false: the first call
     * clears the flag, then answers false if any file in the cache root has a name ending in
     * "executed", else true; every later call returns false.
     */
    public static boolean shouldShowExitConfirm() {
        if (PrefsUtils.getBoolean("img_exit_confirm", true)) {
            PrefsUtils.putBoolean("img_exit_confirm", false);
            File rootDir = CacheFiles.getRootDir();
            if (rootDir.exists()) {
                File[] files = rootDir.listFiles();
                for (File file : files) {
                    String fileName = file.getName();
                    if (fileName.endsWith("executed")) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
