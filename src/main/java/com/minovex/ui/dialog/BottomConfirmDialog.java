/*
 * Bottom-anchored confirmation sheet for deleting or restarting a picture, built only through the
 * two factory methods. The constructor picks the text resources and installs a dismiss listener
 * that logs a close event, so back, outside touch and the close button all count as closing.
 * Confirming removes that listener before dismissing, logs a confirm event for the item and only
 * then runs the caller's click listener. show applies the same system-UI flag sequence as
 * BaseAnimDialog, then stretches the window along the bottom edge and logs a show event.
 */
package com.minovex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.minovex.analytics.Analytics;
import com.minovex.common.util.SystemUiUtils;
import com.minovex.ui.widget.ImageTintTouchListener;

public class BottomConfirmDialog extends Dialog {
    public static BottomConfirmDialog newDeleteDialog(Context context, String imgId, View.OnClickListener listener) {
        // Passing -1 as the description leaves hasDesc false, so the delete sheet uses the
        // single-text layout.
        return new BottomConfirmDialog(context, R.string.pbn_alert_msg_delete, -1,
                R.string.pbn_common_btn_delete, listener, imgId, false);
    }

    public static BottomConfirmDialog newRestartDialog(Context context, boolean full, String imgId, View.OnClickListener listener) {
        // full chooses between the completed and the half-done restart message; the restart sheet
        // always carries a description and so uses the two-text layout.
        return new BottomConfirmDialog(context, full ? R.string.pbn_alert_msg_restart_completed : R.string.pbn_alert_msg_restart_half,
                R.string.pbn_alert_desc_restart, R.string.pbn_common_btn_restart, listener, imgId, true);
    }

    private BottomConfirmDialog(Context context, int msgRes, int descRes, int btnRes,
                                View.OnClickListener listener, String itemId, boolean isRestart) {
        super(context, R.style.BottomComfirmDialog);
        this.descRes = descRes;
        this.msgRes = msgRes;
        this.buttonTextRes = btnRes;
        this.confirmListener = listener;
        // Any positive resource id counts as a description; -1 and 0 both select
        // dialog_bottom_confirm_1 in onCreate.
        this.hasDesc = descRes > 0;
        this.itemId = itemId;
        this.isRestart = isRestart;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The lambda uses the constructor arguments to choose between the restart and the delete
        // close event.
        setOnDismissListener(di -> reportDismiss(isRestart, itemId, di));
    }

    private static void reportDismiss(boolean isRestart, String itemId, DialogInterface di) {
        if (isRestart) {
            Analytics.DialogEvents.RestartDialogEvents.logClose(itemId);
        } else {
            Analytics.DialogEvents.DeleteDialogEvents.logClose(itemId);
        }
    }

    private final int descRes;
    private final int msgRes;
    private final int buttonTextRes;
    private final View.OnClickListener confirmListener;
    private final boolean hasDesc;
    private final boolean isRestart;
    private final String itemId;

    /**
     * Starts true and no code in this class changes it, so applyDecorStyle and setWindowState
     * always proceed.
     */
    private boolean animationEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(hasDesc ? R.layout.dialog_bottom_confirm_2 : R.layout.dialog_bottom_confirm_1);

        TextView messageTV = findViewById(R.id.tv_msg);
        assert messageTV != null;
        messageTV.setText(msgRes);

        if (hasDesc) {
            TextView descTv = findViewById(R.id.tv_desc);
            assert descTv != null;
            descTv.setText(descRes);
        }

        TextView buttonTv = findViewById(R.id.tv_btn);
        assert buttonTv != null;
        buttonTv.setText(buttonTextRes);

        View actionView = findViewById(R.id.card_btn);
        assert actionView != null;
        actionView.setOnClickListener(this::onConfirmClick);
        View closeView = findViewById(R.id.f_close);
        assert closeView != null;
        closeView.setOnClickListener(this::onCancelClick);
        ImageView closeIv = findViewById(R.id.iv_close);
        closeView.setOnTouchListener(new ImageTintTouchListener(closeIv));
    }

    private void onConfirmClick(View view) {
        // clear the dismiss listener so that confirming is not also logged as a close
        setOnDismissListener(null);
        dismiss();
        if (isRestart) {
            Analytics.DialogEvents.RestartDialogEvents.logConfirm(itemId);
        } else {
            Analytics.DialogEvents.DeleteDialogEvents.logConfirm(itemId);
        }
        // Called without a null check, so both factories need a non-null listener; it receives the
        // tapped action card view.
        confirmListener.onClick(view);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    @Override
    public void show() {
        Window win = getWindow();
        // Without a window the sheet is not shown at all and no show event is logged.
        if (win == null) {
            return;
        }
        setWindowState(false, win);
        super.show();
        applyDecorStyle();
        setWindowState(true, win);
        // Applied after super.show: full width, content height, bottom gravity and zero decor
        // padding make the sheet sit flush against the bottom edge of the screen.
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setAttributes(lp);
        if (isRestart) {
            Analytics.DialogEvents.RestartDialogEvents.logShow(itemId);
        } else {
            Analytics.DialogEvents.DeleteDialogEvents.logShow(itemId);
        }
    }

    protected void applyDecorStyle() {
        if (animationEnabled) {
            Window win = getWindow();
            if (win == null) {
                return;
            }
            SystemUiUtils.hideSystemUi(win.getDecorView());
        }
    }

    public void setWindowState(boolean attributesChanged, Window window) {
        if (window == null || !animationEnabled) {
            return;
        }
        SystemUiUtils.setFullscreenFlag(attributesChanged, window);
    }

}
