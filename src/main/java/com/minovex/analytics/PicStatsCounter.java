/*
 * Thread-safe, process-wide counters of picture shows and clicks, which flush logs and resets to
 * zero.
 */
package com.minovex.analytics;

public class PicStatsCounter {
    private static PicStatsCounter instance;
    private int shownCount;
    private int clickCount;

    private final Object lock = new Object();

    private PicStatsCounter() {}

    public static synchronized PicStatsCounter getInstance() {
        if(instance == null) {
            instance = new PicStatsCounter();
        }
        return instance;
    }

    public void incrementShown() {
        synchronized (lock) {
            this.shownCount++;
        }
    }

    public void incrementClick() {
        synchronized (lock) {
            this.clickCount++;
        }
    }

    public void flush() {
        int count;
        int failedCount;
        // Both values are read and reset together under lock, so an increment from another thread
        // lands in either this batch or the next; logging happens after the lock is released.
        synchronized (lock) {
            count = this.shownCount;
            failedCount = this.clickCount;
            this.shownCount = 0;
            this.clickCount = 0;
        }
        // Nothing is logged when both counts are 0; clickCount is sent through logFailedCount.
        if(count == 0 && failedCount == 0) {
            return;
        }
        Analytics.PicLibLoadEvents.logCount(count);
        Analytics.PicLibLoadEvents.logFailedCount(failedCount);
    }

    public void noop() {

    }
}
