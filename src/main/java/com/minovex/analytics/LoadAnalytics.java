/*
 * Collects flags for one picture load as keys with empty values in a Bundle, and logs them on
 * report. startLoad must come first: until then every mark is ignored and report logs nothing.
 * report does not clear the bundle, so a second report logs the same flags again.
 */
package com.minovex.analytics;

import android.os.Bundle;

public class LoadAnalytics {

    private Bundle params;

    public LoadAnalytics() {
    }


    public synchronized void startLoad() {
        // Each startLoad replaces the bundle, dropping flags from an earlier load.
        params = new Bundle();
        params.putString("load_pic", "");
    }

    public synchronized void finish() {
    }

    public synchronized void markDownload(boolean success) {
        if (params == null)
            return;
        if (success) {
            // Success and failure keys are separate, so marking twice with different results
            // leaves both in the bundle.
            params.putString("down_success", "");
        } else {
            params.putString("down_failed", "");
        }
    }


    public synchronized void markLoad(boolean success) {
        if (params == null)
            return;
        if (success) {
            params.putString("load_success", "");
        } else {
            params.putString("load_failed", "");
        }
    }

    public synchronized void markCancel() {
        if (params != null) {
            params.putString("cancel", "");
        }
    }

    public synchronized void report() {
        if (params != null) {
            Analytics.AchievementCardEvents.logWithBundle(params);
        }
    }

}
