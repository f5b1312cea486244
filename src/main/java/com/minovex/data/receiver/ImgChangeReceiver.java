/*
 * Sends and receives a broadcast inside the app when a picture's mode or work data changes. Both
 * notify methods use the same action and limit delivery to the app's own package. A subclass
 * overrides one or both hooks, calls register, and later calls unregister with the same context.
 * The receiver picks the hook by whether the intent carries a "data" extra.
 */
package com.minovex.data.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.minovex.common.util.CrashReporter;
import com.minovex.data.db.entities.MyWorkEntity;

/**
 * 图片改变广播
 * usage:
 * 1 继承该类
 * 2 调用ImgChangeReceiver#register()
 * 3 调用ImgChangeReceiver#unregister()
 */
public abstract class ImgChangeReceiver {

    private Context context;
    private BroadcastReceiver receiver;
    private boolean registered;

    /**
     * Sends no "data" extra, so receivers route this intent to onImgModeChanged.
     */
    public static void notifyImgModeChange(Context context, String id, int mode) {
        Intent intent = new Intent();
        intent.setAction("action_color_by_number_img_change");
        intent.putExtra("id", id);
        intent.putExtra("mode", mode);
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(context.getPackageName());
        CrashReporter.addEvent("notifyColorImgChange " + id + " mode=" + mode);
        context.sendBroadcast(intent);
    }

    /**
     * MyWorkEntity goes into the intent as a Parcelable, which the receiver reads back with
     * getParcelableExtra.
     */
    public static void notifyImgDataChange(Context context, String id, MyWorkEntity data) {
        Intent intent = new Intent();
        intent.setAction("action_color_by_number_img_change");
        intent.putExtra("id", id);
        intent.putExtra("data", data);
        intent.setPackage(context.getPackageName());
        CrashReporter.addEvent("notifyColorImgChange " + id);
        context.sendBroadcast(intent);
    }

    /**
     * The context is kept for register and unregister, so both must use the same receiver object
     * created here.
     */
    public ImgChangeReceiver(Context context) {
        this.context = context;

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String id = intent.getStringExtra("id");
                MyWorkEntity data = intent.getParcelableExtra("data");
                if (data == null) {
                    // A missing mode extra reads as 0.
                    int mode = intent.getIntExtra("mode", 0);
                    onImgModeChanged(id, mode);
                } else {
                    onImgDataChanged(id, data);
                }
            }
        };
    }

    public void register() {
        // The flag makes repeated register calls harmless.
        if (registered) {
            return;
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction("action_color_by_number_img_change");
        try {
            // From API 33 the receiver is registered as not exported, so other apps cannot send to
            // it.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            // If registration throws, the flag stays false and a later register call tries again.
            registered = true;
        } catch (Exception e) {
        }
    }

    public void unregister() {
        // The flag is cleared first and the exception for a receiver that was never registered is
        // swallowed, so calling unregister twice is harmless.
        registered = false;
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    protected void onImgModeChanged(String id, int mode) {
    }

    protected void onImgDataChanged(String id, MyWorkEntity data) {
    }
}
