package com.minovex.business.library.reward;

import android.app.Activity;
import android.support.v4.e.c;

/**
 * Rewarded-ad flow for one source key. Every outcome is reported to the callback as an integer
 * code.
 */
public interface RewardAd {
    void setActivity(Activity activity);

    void setCallback(c<Integer> callback);

    void show(String source);

    void cancel();

    void release();
}
