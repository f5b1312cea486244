/*
 * Changes how an activity's system bars are shown and whether its window can take focus.
 */
package com.minovex.common.util;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SystemUiUtils {

    public static void hideSystemUi(View rootView) {
        if (rootView == null) {
            return;
        }
        // On API 12 to 18, the navigation and status bars are hidden only until the user touches
        // the screen. API 19 and up use sticky immersive mode with a stable layout, and API 11 or
        // below is left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // Do it the KitKat new way
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    /**
     * Only FLAG_NOT_FOCUSABLE changes: true clears it so the window can take input focus, and
     * false sets it.
     */
    public static void setFullscreenFlag(boolean isFullscreen,
                                         Window window) {
        if (window == null) {
            return;
        }

        if (isFullscreen) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

}
