/*
 * Every show overload reaches showNow through runOnUiThread, so the resource lookup and the toast
 * itself both happen on the main thread, and a call from a worker thread only posts work. The
 * other method names all forward to show. showNow reads CommonUtils.getContext, so
 * CommonUtils.init must have run first.
 */
package com.minovex.library.base;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts on the application context, shown on the main thread from any thread.
 */
public class ToastUtil {

    /**
     * Bound to the main looper when the class loads, so it posts to the UI thread no matter which
     * thread first uses the class.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * -1 means no gravity, so showNow keeps the default position.
     */
    public static void show(int resId) { show(resId, -1); }

    public static void show(int resId, int gravity) {
        runOnUiThread(() -> showNow(CommonUtils.getContext().getString(resId), gravity));
    }

    public static void show(String message) { runOnUiThread(() -> showNow(message, -1)); }

    public static void showToast(int resId) { show(resId); }

    public static void showToast(int resId, int gravity) { show(resId, gravity); }

    public static void showResId(int resId) { show(resId); }

    public static void showMessage(String message) { show(message); }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the toast is shown inline, before this call returns; from other
        // threads it waits in the queue behind pending main-thread messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * A gravity below 0 keeps the system's default position.
     */
    private static void showNow(String message, int gravity) {
        Toast toast = Toast.makeText(CommonUtils.getContext(), message, Toast.LENGTH_SHORT);
        if (gravity >= 0) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
