package com.minovex.activity;

import android.app.Activity;

/**
 * Per-activity hook, run by BaseActivity before super.onCreate. The activities need no setup at that point
 * beyond what BaseActivity itself does.
 */
public class ActivityInitializer {

    public static void init(Activity activity) {
    }
}
