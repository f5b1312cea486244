/*
 * Times how long it takes from start to the first picture click. The time is logged only when the
 * clicked picture has no saved progress. After one recordScan or markPicked, later scans are
 * ignored until start is called again.
 */
package com.minovex.analytics;

import com.minovex.business.color.cache.CacheStore;
import com.debug.log.Logger;

public class PicScanTimer {

    private long startTime;
    private boolean recorded;

    public PicScanTimer() {
    }

    public void start() {
        recorded = false;
        startTime = System.currentTimeMillis();
    }

    public void markPicked() {
        recorded = true;
    }

    /**
     * Only the first call after start can log anything, because recorded is set before the
     * progress check.
     */
    public void recordScan(String id) {
        if (recorded)
            return;
        recorded = true;
        if (!CacheStore.hasSavedProgress(id)) {
            long spendMilliSeconds = System.currentTimeMillis() - startTime;
            // Integer division drops the remainder, so 2999 ms logs 2 seconds.
            long spendSeconds = spendMilliSeconds / 1000;
            Logger.debug("MainPicScanTimeAnl", "spend second = " + spendSeconds);
            Analytics.PicScanTimeEvents.logClickPictureTime(spendSeconds);
        } else {
            Logger.debug("MainPicScanTimeAnl", "archived picture clicked, stop analyze");
        }
    }

    public void cancel() {

    }
}
