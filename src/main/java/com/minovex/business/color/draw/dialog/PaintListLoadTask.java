/*
 * Loads a picture's recorded fill steps from CacheStore on whichever thread runs it. It then posts
 * the list to the given handler, where the callback receives it unless cancel was called first.
 */
package com.minovex.business.color.draw.dialog;

import android.os.Handler;

import com.minovex.business.color.cache.CacheStore;
import com.minovex.color.fill.model.step.FillStep;

import io.reactivex.functions.Consumer;

import java.util.List;

public class PaintListLoadTask implements Runnable {
    private final String paintId;
    private final Handler handler;
    private final Consumer<List<FillStep>> callback;
    private boolean cancelled = false;

    public PaintListLoadTask(String paintId, Handler handler, Consumer<List<FillStep>> callback) {
        this.paintId = paintId;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        final List<FillStep> paints = CacheStore.loadExecutedTasks(paintId);

        // Cancellation is checked under a lock only after the load finishes. A cancel that arrives
        // after this check still lets the list be delivered.
        synchronized (PaintListLoadTask.class) {
            if (cancelled) {
                return;
            }
        }
        handler.post(() -> deliverList(paints));
    }

    private void deliverList(List<FillStep> paints) {
        // Exceptions from the callback are printed and swallowed, so they never reach the
        // handler's looper.
        try {
            callback.accept(paints);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        synchronized (PaintListLoadTask.class) {
            this.cancelled = true;
        }
    }

}
