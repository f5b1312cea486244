/*
 * Dialog that announces the daily free hints. OK and the close icon both dismiss it, OK also
 * logging a claim, and the not-remind row flips the checkbox and stores the new value through
 * TipManager. onCreate logs the dialog's display.
 */
package com.minovex.business.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.minovex.analytics.Analytics;
import com.minovex.ui.dialog.BaseAnimDialog;
import com.minovex.ui.widget.ImageTintTouchListener;

public class DailyHintsDialog extends BaseAnimDialog {

    private CheckBox notRemindCheck;

    public DailyHintsDialog(Context context) {
        super(context, R.style.ColorImgPrepareDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daily_hints);
        notRemindCheck = findViewById(R.id.cb_not_remind);
        findViewById(R.id.btn_ok).setOnClickListener(this::onOkClick);
        findViewById(R.id.container_not_remind).setOnClickListener(this::onNotRemindClick);
        ImageView ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this::onCloseClick);
        ivClose.setOnTouchListener(new ImageTintTouchListener(ivClose));
        Analytics.DailyGiftDialogEvents.logShow();
    }

    private void onOkClick(View v) {
        Analytics.DailyGiftDialogEvents.logClaimClick();
        dismiss();
    }

    /**
     * The whole row takes the tap, so the checkbox is flipped by hand, and the stored flag is set
     * to the same new value the box shows.
     */
    private void onNotRemindClick(View v) {
        boolean isChecked = notRemindCheck.isChecked();
        notRemindCheck.setChecked(!isChecked);
        TipManager.setTipReceiveDialogNotRemind(!isChecked);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        final Window w = getWindow();
        if (w != null) {
            // Set after super.show so the window background is transparent and only the layout's
            // own background appears around the content.
            w.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
