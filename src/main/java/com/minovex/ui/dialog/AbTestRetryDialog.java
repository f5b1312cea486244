/*
 * Shows a retry card whose tap only dismisses the dialog; outside touches do not close it, the
 * entrance uses the BaseAnimDialog bounce, and each show records a new-version dialog show event.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.coloringgame.artdesgin.R;
import com.minovex.analytics.Analytics;

public class AbTestRetryDialog extends BaseAnimDialog {

    public AbTestRetryDialog(Context context) {
        super(context, R.style.VersionDialog);
    }


    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // The background is made transparent once the window exists, and the show event is
            // logged only when getWindow returned a window.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            Analytics.NewVersionDialogEvents.logShow();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ab_test_retry);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.cv_try_again).setOnClickListener(this::onRetryClick);
    }

    private void onRetryClick(View view) {
        dismiss();
    }

}
