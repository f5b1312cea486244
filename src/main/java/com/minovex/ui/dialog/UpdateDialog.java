/*
 * Shows the new-version dialog with the given message or a default one, and records through
 * AppVersionClientImp that it has been shown, whichever way it closes. The close button, back key,
 * outside touch and any other dismiss reach trackDismiss, which marks the dialog shown and logs a
 * close click. The update button also marks it shown and logs an update click. It removes that
 * listener first, so the tap is not counted as a close, and then runs the callback.
 */
package com.minovex.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.minovex.analytics.Analytics;
import com.minovex.business.update.AppVersionClientImp;
import com.minovex.ui.widget.ImageTintTouchListener;

public class UpdateDialog extends BaseAnimDialog {

    private final String message;
    private final Runnable callback;

    public UpdateDialog(Context context, String message, Runnable callback) {
        super(context, R.style.VersionDialog);
        this.message = message;
        this.callback = callback;
        setOnDismissListener(UpdateDialog::trackDismiss);
    }

    private static void trackDismiss(DialogInterface di) {
        AppVersionClientImp.create().setUpdateDialogShowed();
        Analytics.NewVersionDialogEvents.logCloseClick();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            Analytics.NewVersionDialogEvents.logShow();
        }
    }

    /**
     * Suppressed because a touch listener is set on the close image; that listener returns false,
     * so the click listener still runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_version_2);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.cv_update).setOnClickListener(this::onUpdateClicked);
        ImageView image = findViewById(R.id.iv_close);
        image.setOnClickListener(this::onCloseClicked);
        image.setOnTouchListener(new ImageTintTouchListener(image));

        TextView title = findViewById(R.id.tv_desc);

        // A null or empty message falls back to the default update text.
        if (TextUtils.isEmpty(message)) {
            title.setText(R.string.pbn_dlg_update_msg_def);
        } else {
            title.setText(message);
        }
    }

    private void onUpdateClicked(View view) {
        dismissAndRun();
    }

    private void onCloseClicked(View view) {
        AppVersionClientImp.create().setUpdateDialogShowed();
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed cancels the dialog when it is cancelable, which already runs the
        // dismiss listener; the explicit calls after it cover the case where it is not.
        super.onBackPressed();
        AppVersionClientImp.create().setUpdateDialogShowed();
        dismiss();
    }

    private void dismissAndRun() {
        AppVersionClientImp.create().setUpdateDialogShowed();
        Analytics.NewVersionDialogEvents.logUpdateClick();
        setOnDismissListener(null);
        dismiss();
        // A null callback just closes the dialog.
        if (callback != null) {
            callback.run();
        }
    }
}
