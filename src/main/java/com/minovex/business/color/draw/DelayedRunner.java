/*
 * Posts one fixed Runnable to a Handler after a fixed delay and tracks whether it is not
 * scheduled, running or paused, so callers can restart, cancel, pause and resume the same post.
 */
package com.minovex.business.color.draw;

import android.os.Handler;

public class DelayedRunner {

    private final Handler handler;
    private final Runnable task;
    private final long delayMillis;
    private int state;

    public DelayedRunner(Handler handler, Runnable task, long delayMillis) {
        this.handler = handler;
        this.task = task;
        this.delayMillis = delayMillis;
        this.state = STATE_NOT_SCHEDULED;
    }

    public int getState() {
        return this.state;
    }

    private static final int STATE_RUNNING = 1;
    private static final int STATE_NOT_SCHEDULED = 0;
    private static final int STATE_PAUSED = 2;

    /**
     * Drops any earlier post before posting again so at most one is pending; nothing here resets
     * the state after the task has fired.
     */
    public void schedule() {
        if (state == STATE_RUNNING) {
            handler.removeCallbacks(task);
        }
        handler.postDelayed(task, delayMillis);
        state = STATE_RUNNING;
    }

    public void cancel() {
        handler.removeCallbacks(task);
        state = STATE_NOT_SCHEDULED;
    }

    public void pause() {
        handler.removeCallbacks(task);
        if (state == STATE_RUNNING) {
            state = STATE_PAUSED;
        }
    }

    /**
     * Re-posts with the full delay, not the time that was left when paused.
     */
    public void resume() {
        if (state == STATE_PAUSED) {
            handler.postDelayed(task, delayMillis);
            state = STATE_RUNNING;
        }
    }
}
