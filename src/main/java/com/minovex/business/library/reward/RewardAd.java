/*
 * Contract for showing a rewarded ad on behalf of a source and reporting the outcome as an integer
 * code.
 */
package com.minovex.business.library.reward;

import android.app.Activity;
import android.support.v4.util.Consumer;

public interface RewardAd {
    void setActivity(Activity activity);

    void setCallback(Consumer<Integer> callback);

    void show(String source);

    void cancel();

    void release();
}
