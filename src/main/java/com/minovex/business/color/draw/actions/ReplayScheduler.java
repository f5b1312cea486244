/*
 * Plays back recorded fill steps on a daemon Timer, drawing one step every 50 ms. When a tick
 * finds the queue empty, the task's end callback stops the timer, marks the playback finished and
 * runs onEnd unless cancel was called. start does nothing after playback has finished or been
 * cancelled. stop only cancels the timer, so a later start resumes with the steps still in the
 * queue, while cancel ends playback for good.
 */
package com.minovex.business.color.draw.actions;

import com.debug.log.Logger;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.model.step.FillStep;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/*
* 按固定间隔依次回放填色步骤的播放器
*/
public class ReplayScheduler {
    /**
     * Guards the queue, the timer and both flags; it is shared with ReplayTask.
     */
    private final Object lock = new Object();
    /**
     * A copy of the steps; each tick removes one, so a restart continues from the first step not
     * yet drawn.
     */
    private final Queue<FillStep> pending;

    private final FillColorImageView imageView;
    private boolean finished= false;
    /**
     * Set only by cancel; once it is set, stop and start both return early and onEnd is not run.
     */
    private boolean stopped= false;
    private Runnable onEnd;

    private Timer timer;

    public ReplayScheduler(List<FillStep> steps, FillColorImageView imageView, Runnable onEnd) {
        this.pending = new LinkedList<>(steps);
        this.imageView = imageView;
        this.onEnd = onEnd;
    }

    public void start() {
        Logger.info("ReplayScheduler","start");
        synchronized (lock) {
            if(finished || stopped){
                return;
            }
        }

        // Cancels any timer that is still running so that two tasks never drain the queue at once.
        stop();

        ReplayTask replay = new ReplayTask(imageView, pending, lock, new Runnable() {
            @Override
            public void run() {

                // Runs on the timer thread. Cancelling the timer from inside its own task lets the
                // current run finish and blocks any further runs.
                ReplayScheduler.this.stop();
                boolean callOnEnd = false;
                synchronized (lock){
                    finished = true;
                    callOnEnd = !stopped;
                }
                if(callOnEnd && onEnd != null){
                    Logger.info("ReplayScheduler","onEnd");
                    onEnd.run();
                }
            }
        });

        synchronized (lock) {
            timer = new Timer("ReplayScheduler", true);
            // There is no initial delay and one step runs per 50 ms. For example, 40 steps are
            // drawn over about 2 s, and the 41st tick finds the queue empty and ends playback.
            timer.scheduleAtFixedRate(replay, 0, 50);
        }
    }

    public void stop() {
        Logger.info("ReplayScheduler","stop");
        synchronized (lock) {
            if(stopped){
                return;
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    public void cancel(){
        stop();
        synchronized (lock){
            stopped = true;
        }
    }

    private static class ReplayTask extends TimerTask {
        final Queue<FillStep> queue;
        final FillColorImageView view;
        final Object lock;
        final Runnable onEnd;

        ReplayTask(FillColorImageView view, Queue<FillStep> queue, Object lock,
                   Runnable onEnd) {
            this.queue = queue;
            this.view = view;
            this.lock = lock;
            this.onEnd = onEnd;
        }


        @Override
        public void run() {
            FillStep currStep = null;
            synchronized (lock) {
                // Only the poll holds the lock; the drawing call runs outside it, on the timer
                // thread.
                currStep = queue.poll();
            }
            if(currStep!=null) {
                view.colorAreaByTask(currStep, 0, 0);
            }else{
                onEnd.run();
            }

        }
    }
}
