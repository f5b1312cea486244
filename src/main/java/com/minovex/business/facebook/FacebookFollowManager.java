/*
 * Counts distinct completed pictures in preferences and, once enough are recorded, shows a
 * one-time dialog inviting the user to follow on Facebook. tryShowFollowDialog drives the flow:
 * recordCompletedPic decides whether the dialog is due, then a persisted flag stops all further
 * counting and the stored list is removed. Closing the dialog logs an event and runs the callback
 * given to setCallback. The action button and dismissDialog detach the dismiss listener first, so
 * neither of those paths logs a close or runs the callback.
 */
package com.minovex.business.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.minovex.analytics.Analytics;
import com.minovex.common.util.FacebookShare;
import com.minovex.library.base.PrefsUtils;
import com.minovex.library.base.StringUtils;
import com.minovex.ui.dialog.BaseAnimDialog;

import java.lang.ref.WeakReference;

public class FacebookFollowManager {

    private FacebookFollowDialog followDialog;

    /**
     * Runs only when the dialog is dismissed while its dismiss listener is still attached.
     */
    private Runnable callback;

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * Returns true only when four distinct paths are already stored and a new one arrives, so the
     * fifth distinct picture makes the dialog due; that fifth path is not written.
     */
    public boolean recordCompletedPic(String path) {

        // Once the dialog has been shown, nothing more is recorded.
        if (PrefsUtils.getBoolean("key_facebook_follow", false)) {
            return false;
        }

        String key = "key_complete_pics";

        String prevValue = PrefsUtils.getString(key, "");
        // First picture: the stored value becomes the path alone, with no leading comma.
        if (StringUtils.isEmpty(prevValue)) {
            PrefsUtils.putString(key, prevValue + path);
            return false;
        }
        // Padding both sides with commas matches whole entries only, so with "a,b" stored the path
        // "b" is a duplicate but "ab" is not.
        if (("," + prevValue + ",").contains("," + path + ",")) {
            return false;
        }

        // Example: stored "p1,p2,p3,p4" splits into 4, so a new p5 returns true; with three
        // entries p4 is appended instead.
        int cnt = prevValue.split(",").length;
        if (cnt >= 4) {
            return true;
        }

        PrefsUtils.putString(key, prevValue + "," + path);
        return false;
    }

    /**
     * @return true if the follow dialog is due and was requested
     */
    public boolean tryShowFollowDialog(Activity activity, String picId) {
        boolean need = recordCompletedPic(picId);
        if (need) {
            // The flag is set and the list removed before showing, so later calls to
            // recordCompletedPic return false at once.
            PrefsUtils.putBoolean("key_facebook_follow", true);
            PrefsUtils.remove("key_complete_pics");
            showDialog(activity);
        }
        return need;
    }

    private void showDialog(Activity activity) {
        // A finishing or destroyed activity cannot host a dialog, so nothing is shown then.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        followDialog = new FacebookFollowDialog(activity);
        followDialog.setOnDismissListener(this::onDialogDismissed);
        followDialog.show();
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        Analytics.FacebookDialogEvents.logCloseClick();
        runCallback();
    }


    private void runCallback() {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Clears the callback and detaches the listener before dismissing, so this dismissal neither
     * logs a close nor runs the callback.
     */
    public void dismissDialog() {
        if (followDialog != null) {
            callback = null;
            followDialog.setOnDismissListener(null);
            followDialog.dismiss();
            followDialog = null;
        }
    }


    class FacebookFollowDialog extends BaseAnimDialog {
        private WeakReference<Context> contextRef;

        FacebookFollowDialog(Context context) {
            super(context, R.style.ColorImgPrepareDialog);
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void show() {
            super.show();
            Analytics.FacebookDialogEvents.logShow();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_alert_facebook_follow);
            // Touches outside are ignored, so the dialog closes through its buttons or a cancel.
            setCanceledOnTouchOutside(false);
            final ImageView closeButton = findViewById(R.id.iv_close);
            closeButton.setOnClickListener(this::onCloseClicked);
            bindActionButton();
        }

        private void onCloseClicked(View view) {
            dismiss();
        }

        private void bindActionButton() {
            View view = findViewById(R.id.tv_action);
            view.setOnClickListener(this::onActionClicked);
        }

        private void onActionClicked(View v) {
            Analytics.FacebookDialogEvents.logJoinClick();
            // Detaching the dismiss listener first keeps the dismissal below from logging a close
            // and running the callback.
            setOnDismissListener(null);

            if (contextRef.get() == null) {
                dismiss();
                return;
            }
            FacebookShare.syncFacebookState(contextRef.get());
            dismiss();
        }
    }
}
