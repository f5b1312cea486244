/*
 * Builds toast views for a network error and an unready video, and shows them through one shared,
 * lazily created helper. showNetworkError and showVideoNotReady only store a newly inflated view
 * on the shared instance and return it; nothing appears until the caller calls show(context). show
 * cancels the toast this helper last displayed, so at most one of its toasts is live. dismissAll
 * cancels that toast and drops the instance, so the next factory call starts fresh.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.coloringgame.artdesgin.R;

public class ToastHelper {

    Toast toast;
    View view;

    static ToastHelper instance;

    private static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    private void setView(View view) {
        this.view = view;
    }

    public void show(Context context) {
        // Cancelling first means a second show replaces the visible toast instead of queuing
        // behind it.
        cancel();
        toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void dismissAll() {

        if (instance == null) {
            return;
        }
        instance.cancel();
        instance = null;

    }

    public static ToastHelper showNetworkError(Context context) {
        ToastHelper toast = getInstance();
        toast.setView(createView(context, R.drawable.img_network_error2, R.string.pbn_err_library_not_network));
        return toast;
    }


    public static ToastHelper showVideoNotReady(Context context) {
        ToastHelper toast = getInstance();
        toast.setView(createView(context, R.drawable.img_reward_no_ready, R.string.pbn_err_library_video_not_ready));
        return toast;
    }

    private static View createView(Context context, int bgRes, int msgRes) {
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast_small, null);
        ImageView imgBg = view.findViewById(R.id.background);
        imgBg.setImageResource(bgRes);
        imgBg.setScaleType(ImageView.ScaleType.FIT_XY);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        tvMsg.setText(context.getText(msgRes));
        return view;
    }


}
