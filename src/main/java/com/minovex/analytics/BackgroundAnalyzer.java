/*
 * Logs the rewarded-state event on a background task, and only when the device is online. Offline
 * calls are dropped, not queued.
 */
package com.minovex.analytics;

import com.minovex.App;
import com.minovex.library.base.AsyncRunner;
import com.minovex.library.base.NetworkUtils;

public class BackgroundAnalyzer {

    public static void report(int rewardCount, boolean withAD) {
        AsyncRunner.execute(() -> reportIfLibrary(rewardCount, withAD));
    }

    private static void reportIfLibrary(int rewardCount, boolean withAD) {
        if (NetworkUtils.isConnected(App.getInstance())) {
            Analytics.RewardedStateEvents.logRewardedState(rewardCount, withAD);
        }
    }

}
