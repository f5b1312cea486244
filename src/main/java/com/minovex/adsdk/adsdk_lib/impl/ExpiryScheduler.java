/*
 * Keeps named periodic timers keyed by string and fires their listeners when a poll finds them
 * due. schedule registers or replaces a timer and cancel drops it. flushExpired has to be called
 * from outside, since nothing here runs by itself; it notifies each timer whose interval has
 * passed since its last firing and resets that timer's lastTime to now. The entries map is used
 * without locks.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpiryScheduler {

    HashMap<String, Task> entries = new HashMap<>();

    public static ExpiryScheduler getInstance(AdConfigManager configManager) {
        return configManager.releaseForReload().getLoader();
    }

    public void schedule(int intervalSeconds, String key, Listener listener) {
        // Cancelling first means that scheduling an existing key restarts its timer from now, with
        // the new interval and listener.
        cancel(key);

        Task task = new Task();
        task.key = key;
        task.intervalSeconds = intervalSeconds;
        task.listener = listener;

        long currentSeconds = currentSeconds() / 1000;
        task.startTime = currentSeconds;
        task.lastTime = task.startTime;
        entries.put(key, task);
    }

    public void cancel(String key) {
        if (entries.containsKey(key)) {
            entries.remove(key);
        }
    }

    /**
     * Returns milliseconds; every caller here divides by 1000 to get seconds.
     */
    public static long currentSeconds(){
        return System.currentTimeMillis();
    }

    public void flushExpired() {
        if (entries.size() == 0) {
            return;
        }

        // Due tasks are collected first and notified after the loop, so a listener that schedules
        // or cancels does not modify entries while it is being iterated.
        List<Task> taskList = new ArrayList<>();
        long currentSeconds = currentSeconds() / 1000;
        for (Map.Entry<String, Task> entry : entries.entrySet()) {
            Task task = entry.getValue();
            if (task.listener == null) {
                continue;
            }
            // Example: with interval 30 and lastTime 100, nothing fires at 129; at 130 it fires
            // and lastTime becomes 130, so the next firing is at 160 or later. Tasks with a null
            // listener are skipped and never advance.
            if (currentSeconds -task.lastTime >= task.intervalSeconds) {
                taskList.add(task);
            }
        }

        int size = taskList.size();
        for (int i=0; i<size; ++i) {
            notifyExpired(taskList.get(i), currentSeconds);
        }
    }

    private void notifyExpired(Task task, long currentSeconds) {
        task.lastTime = currentSeconds;
        if (task.listener != null) {
            task.listener.onExpired(task.key);
        }
    }

    class Task{
        public String key;
        public int intervalSeconds;
        public long startTime;
        public long lastTime;
        public Listener listener;
    }

    public interface Listener{
        void onExpired(String key);
    }
}
