/*
 * Runs repeating timers keyed by an integer id and delivers each tick to a TimeoutListener on the
 * Handler's thread. A java.util.Timer thread runs each TimerTask, which posts a Message with the
 * id as what. handleMessage then calls dispatchTimeout, which forwards the tick only while a task
 * for that id is still registered. The timer is created on demand and cancelled once the last task
 * is removed.
 */
package com.minovex.adsdk.adsdk_lib.impl.util;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 带参数的定时器，方便识别定时器的回调
 */

public class DelayedTaskScheduler {
    SparseArray<TimerTask> tasks = null;
    private TimeoutListener listener = null;
    private Handler handler = null;
    Timer timer = null;

    public DelayedTaskScheduler(TimeoutListener listener) {
        this.listener = listener;
        // The no-argument Handler binds to the Looper of the constructing thread, so the scheduler
        // must be built on a thread with a Looper, and onTimeout runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dispatchTimeout(msg.what);
            }
        };
    }

    public interface TimeoutListener {
        void onTimeout(int taskId);
    }

    /**
     * An interval of zero or less becomes 1 ms, because Timer.schedule rejects a non-positive
     * period.
     */
    public void schedule(final int taskId, int delay, int interval) {
        if (interval <= 0) {
            interval = 1;
        }
        scheduleTask(taskId, delay, interval);
    }

    /**
     * With forceCreate false this only looks up the task and returns null when none exists; with
     * true it also creates and stores a task that posts its id.
     */
    TimerTask getTask(final int taskId, boolean forceCreate) {
        if (tasks == null) {
            if (!forceCreate) {
                return null;
            }
            tasks = new SparseArray<>();
        }
        TimerTask task = tasks.get(taskId);
        if (task == null && forceCreate) {
            task = new TimerTask() {
                @Override
                public void run() {
                    post(taskId);
                }
            };
            tasks.put(taskId, task);
        }
        return task;
    }

    private void removeTask(int taskId) {
        if (tasks != null) {
            tasks.remove(taskId);
        }
    }

    private void scheduleTask(int taskId, int delay, int interval) {
        if (timer == null) {
            timer = new Timer();
        }
        TimerTask task = getTask(taskId, false);
        if (task != null) {
            // a cancelled TimerTask can't be scheduled again, so it is replaced by a new one
            cancel(taskId);
            // cancel may have stopped and cleared the timer if this was the only task, so a new
            // timer is made before rescheduling.
            if (timer == null) {
                timer = new Timer();
            }
        }
        task = getTask(taskId, true);

        if (timer != null && task != null) {
            timer.schedule(task, delay, interval);
        }
    }

    private void dispatchTimeout(int taskId) {
        TimerTask task = getTask(taskId, false);
        // Ticks already queued for an id that has since been cancelled are dropped here, because
        // the task is no longer in the map.
        if (task == null) {
            return;
        }
        if (listener != null) {
            listener.onTimeout(taskId);
        }
    }

    public void cancel(int taskId) {
        TimerTask task = getTask(taskId, false);
        if (task != null) {
            task.cancel();
            removeTask(taskId);
        }
        // The timer thread is stopped once no tasks remain; the next scheduleTask creates a new
        // timer.
        if (tasks != null && tasks.size() == 0 && timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Can also be called directly to deliver a tick at once; it reaches the listener only if the
     * id has a registered task.
     */
    public void post(int taskId) {
        if (handler != null) {
            Message msg = Message.obtain(handler, taskId);
            handler.sendMessage(msg);
        }
    }
}
