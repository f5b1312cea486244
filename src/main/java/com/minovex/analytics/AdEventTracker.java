/*
 * Builds one ad-event bundle per shown ad: recordShow starts a fresh bundle, recordClick adds
 * click keys to it, and send logs it; clicks or sends before any show are ignored.
 */
package com.minovex.analytics;

import android.os.Bundle;

public class AdEventTracker {
    private Bundle params;

    public void recordShow(String tag, String value) {
        params = new Bundle();
        params.putString("show_ad", tag);
        params.putString("show_"+value, "");
    }

    public void recordClick(String tag, String value) {
        if(params == null) {
            return;
        }
        params.putString("clk_ad", tag);
        params.putString("clk_"+value, "");
    }

    public void send() {
        if(params == null) {
            return;
        }
        // params is not cleared, so calling send again logs the same bundle again.
        Analytics.RewardedAdEvents.logWithBundle(params);
    }
}
