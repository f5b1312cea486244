/*
 * Shows one short text toast at a time near the top center of the screen, sized for tablets or
 * phones. The constructor reads the minimum width, minimum height, text size and vertical offset
 * from dimension resources once. Each showText cancels any earlier toast, then builds a new
 * CustomToast with a fresh TextView before setting the text and showing it.
 */
package com.minovex.ui.toast;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.coloringgame.artdesgin.R;
import com.minovex.common.util.DeviceUtils;
import com.minovex.library.base.CustomToast;

public class TextToast extends ToastPresenter {
    private final int minWidth;
    private final int minHeight;
    private final int yOffset;
    private final int textSize;

    private Toast toast;
    /**
     * The application context is stored, so the toast keeps no reference to the passed context.
     */
    private Context appContext;
    /**
     * Replaced by createTextView on every initToast, so it always belongs to the current toast.
     */
    private TextView textView;

    public TextToast(Context context) {
        appContext = context.getApplicationContext();
        Resources resources = context.getResources();
        if (DeviceUtils.isTablet(context)) {
            minWidth = resources.getDimensionPixelSize(R.dimen.s270);
            minHeight = resources.getDimensionPixelSize(R.dimen.s75);
            textSize = resources.getDimensionPixelSize(R.dimen.s20);
            yOffset = resources.getDimensionPixelSize(R.dimen.s67);
        } else {
            minWidth = resources.getDimensionPixelSize(R.dimen.s250);
            minHeight = resources.getDimensionPixelSize(R.dimen.s50);
            textSize = resources.getDimensionPixelSize(R.dimen.s14);
            // The cast applies to the product of density and 24. Density 2.75 gives 66 px
            // subtracted.
            yOffset = resources.getDimensionPixelSize(R.dimen.s67)
                    - (int) (resources.getDisplayMetrics().density * 24);
        }
    }

    /**
     * Must run before textView is used, since createTextView assigns that field.
     */
    private void initToast() {
        Context applicationContext = appContext.getApplicationContext();
        toast = new CustomToast(applicationContext);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        View view = createTextView(appContext);
        toast.setView(view);
        toast.setMargin(0.f, 0.f);
    }

    @Override
    public void showText(String message) {
        // Cancelling first means a new message replaces the visible one instead of queuing behind
        // it.
        if (toast != null) {
            toast.cancel();
        }
        initToast();
        textView.setText(message);
        textView.setMinWidth(minWidth);
        textView.setMinHeight(minHeight);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void showResId(int stringResId) {
        showText(appContext.getString(stringResId));
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }


    /**
     * The text size is given in pixels because textSize already holds a pixel dimension.
     */
    private View createTextView(Context context) {
        Resources resources = context.getResources();
        int vp = resources.getDimensionPixelSize(R.dimen.s8);
        int hp = resources.getDimensionPixelSize(R.dimen.s28);

        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(hp, vp, hp, vp);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.bg_toast2);
        this.textView = textView;
        return textView;
    }

}
