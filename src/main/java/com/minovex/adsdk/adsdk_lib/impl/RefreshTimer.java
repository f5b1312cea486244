/*
 * start is idempotent and recreates the scheduler if a stop dropped it. pause skips the flush
 * inside each timer callback but keeps the timer running. stop cancels the timer and nulls the
 * scheduler, so getLoader returns null until the next start.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.impl.util.DelayedTaskScheduler;

// 定时检查过期，并刷新
// 和 ExpiryScheduler 通过 loader 进行交互
public class RefreshTimer {
    boolean started;

    DelayedTaskScheduler timer = null;

    boolean paused = false;
    ExpiryScheduler loader = new ExpiryScheduler();

    public void pause() {
        paused = true;
    }
    public void resume() {
        paused = false;
    }

    public void start() {
        if (!started) {
            started = true;
            if (loader == null) {
                loader = new ExpiryScheduler();
            }
            timer = new DelayedTaskScheduler(new DelayedTaskScheduler.TimeoutListener() {
                public void onTimeout(int index) {
                    if (!paused) {
                        loader.flushExpired();
                    }
                }
            });

            // The same 2018 is passed to cancel in stop, so the two values must match.
            timer.schedule(2018, 1, 1000);
        }
    }

    public void stop() {
        if (started) {
            timer.cancel(2018);
            timer = null;
        }

        started = false;
        loader = null;
    }

    public ExpiryScheduler getLoader() {
        return loader;
    }
}
