/*
 * Runs fill work on one background thread: callers enqueue steps, run() takes them in order from a
 * blocking queue and hands each to the filler, the view is redrawn through postInvalidate, and
 * progress codes go to an optional Handler. Completed FillSteps are kept, stripped of their areas,
 * in a list that callers read through getFillRegions and can seed with restoreState. Queued steps
 * are only processed after start(). stop() ends the loop, clears queued and recorded work, resets
 * the view and drops the reference to it.
 */
package com.minovex.color.fill.drawing;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.IFillColorFilter;
import com.minovex.color.fill.filler.FillColorFillerN;
import com.minovex.color.fill.filler.FillColorStepCallback;
import com.minovex.color.fill.model.AreaBounds;
import com.minovex.color.fill.model.ColorData;
import com.minovex.color.fill.model.step.CallbackStep;
import com.minovex.color.fill.model.step.ColorPair;
import com.minovex.color.fill.model.step.FillStep;
import com.minovex.color.fill.model.step.NestedStep;
import com.minovex.color.fill.model.step.PairStep;
import com.minovex.color.fill.model.step.SetStep;
import com.minovex.color.fill.model.step.StepBase;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class DrawingThread implements Runnable {

  /**
   * Held weakly so the thread does not keep the view alive; every use checks for null, and stop()
   * clears the reference.
   */
  private Reference<View> viewRef;
  private IFillColorFilter filler;
  private volatile boolean running;
  private Thread thread;
  private LinkedBlockingQueue<StepBase> queue;
  private Handler handler;
  /**
   * Copy-on-write because getFillRegions hands this live list to other threads while the drawing
   * thread appends to it.
   */
  private  CopyOnWriteArrayList<FillStep> finishedTasks;
  /**
   * ColorPair updates are buffered here until the next SetStep flushes them; the list is
   * synchronized because stop() clears it from the calling thread.
   */
  private List<ColorPair> pendingUpdates;

  /**
   * 上色线程，内部维护着填色BitMap和一个FillColorFiller实例
   */
  public DrawingThread(View rnd, boolean useBitmapAtInit) {
    // The dirty-rect callback below casts the view to FillColorImageView, so only that view type
    // may be passed in.
    this.viewRef = new WeakReference(rnd);
    filler = FillColorFillerN.create(useBitmapAtInit, new FillColorStepCallback() {
      @Override
      public void callback(int left, int right, int top, int bottom) {
        View v = viewRef.get();
        if (v != null) {
          ((FillColorImageView) v).setDirtyRect(left, right, top, bottom);
        }
      }
    });
    this.queue = new LinkedBlockingQueue<>();
    this.finishedTasks = new CopyOnWriteArrayList<>();
    pendingUpdates = Collections.synchronizedList(new LinkedList<>());
  }

  public void setAdjacency(HashMap<Integer, Set<Integer>> adjacencyMap) {
    filler.setAdjacency(adjacencyMap);
  }

  public void setBitmaps(Bitmap backGroundBitmap, Bitmap maskBitmap) {
    // The filler receives the mask first and the background second, the reverse of this method's
    // parameter order.
    filler.setBitmaps(maskBitmap, backGroundBitmap);
  }

  public void applyBitmap(Bitmap bitmap, boolean lazyFill, int bgColor) {
    filler.fillBitmap(bitmap, lazyFill, bgColor);
  }

  /**
   * Each argument is optional and skipped when null; finished tasks are appended to the existing
   * list rather than replacing it.
   */
  public void restoreState(Bitmap prgoresMap, HashMap<Integer, AreaBounds> regionMap,
      List<FillStep> finishedTasks) {
    if (prgoresMap != null) {
      filler.setBitmap(prgoresMap);
    }
    if (regionMap != null) {
      filler.setColorMap(regionMap);
    }
    if (finishedTasks != null) {
      this.finishedTasks.addAll(finishedTasks);
    }
  }

  public String getStatus() {
    return filler.getName();
  }

  public void reset() {
    filler.reset();
  }

  public void setAreaMap(ColorData.AreaMap callback) {
    filler.setCenterMap(callback);
  }

  /**
   * A still-alive earlier thread is interrupted and joined first, so two loops never drain the
   * same queue; running is set before start() so the new loop is entered.
   */
  public void start() {
    if (!running) {
      if (thread != null && thread.isAlive()) {
        if (!thread.isInterrupted()) {
          thread.interrupt();
        }
        try {
          thread.join();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      running = true;
      thread = new Thread(this, "Drawing");
      thread.start();
    }
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  public boolean isIdle(){

    // Reports false whenever the loop is not running; otherwise idle means the queue is empty,
    // even while a step already taken is still being processed.
    return !running ? false : queue.size()==0;
  }
  public int getPendingCount(){
    return queue.size();
  }

  @Override
  public void run() {
    // Status 1 is sent once on entry and status 2 once on exit.
    sendStatus(1);
    while (running) {
      try {
        // Blocks until a step arrives; stop() interrupts this wait, and the loop then exits
        // because running is already false.
        StepBase task = queue.take();
        if (task == null) {
          continue;
        }
        if (task instanceof PairStep) {
          PairStep stepPair = (PairStep) task;
          FillStep fillRegion = filler.getRegion(stepPair);
          // A null region is reported as status 4, and nothing else is done for this step.
          if (fillRegion == null) {
            sendStatus(4);
            continue;
          }
          // Message 3, carrying startColor and colorId, is sent whether or not the fill succeeds,
          // so the receiver hears about every resolved PairStep.
          if (filler.canFill(fillRegion)) {
            //only save color info
            fillRegion.areas = null;
            // Checked before the add, so status 5 is sent only when the first step is recorded.
            if (finishedTasks.isEmpty()) {
              sendStatus(5);
            }
            finishedTasks.add(fillRegion);
            sendMessage(3, null, stepPair.startColor, fillRegion.colorId);
            View v = viewRef.get();
            if (v != null) {
              v.postInvalidate();
            }
          } else
          {
            sendMessage(3, null, stepPair.startColor, fillRegion.colorId);
          }
        } else if (task instanceof ColorPair) {
          ColorPair area = (ColorPair) task;
          // Pairs without a second value are ignored; others are applied at once and also kept for
          // the next SetStep.
          if (area.second != null) {
            filler.setRegion(area);
            View v = viewRef.get();
            if (v != null) {
              v.postInvalidate();
            }
            pendingUpdates.add(area);
          }
        } else if (task instanceof SetStep) {
          // A SetStep only acts when updates are buffered; the buffer is cleared after fillAreas
          // even if nothing changed, and the view is redrawn only when fillAreas reports a change.
          if (pendingUpdates != null && !pendingUpdates.isEmpty()) {
            SetStep step = (SetStep) task;
            boolean changed = filler.fillAreas(step.regions, pendingUpdates);
            pendingUpdates.clear();
            View v = viewRef.get();
            if (changed && v != null) {
              v.postInvalidate();
            }
          }
        } else if (task instanceof CallbackStep) {
          CallbackStep callbackStep = (CallbackStep) task;
          // The action runs on the drawing thread after every step queued before it, so it sees
          // their results.
          callbackStep.action.run();
        } else if (task instanceof NestedStep) {
          FillStep filStep = ((NestedStep) task).fillStep;
          // The result is ignored and nothing is recorded; the 50 ms sleep delays the next queued
          // step by that much.
          filler.canFill(filStep);
          View v = viewRef.get();
          if (v != null) {
            v.postInvalidate();
          }
          Thread.sleep(50);
        } else if (task instanceof FillStep) {
          FillStep fillRegion = (FillStep) task;
          // Only successful fills are recorded; a failed plain FillStep sends no message.
          if (filler.canFill(fillRegion)) {
            //only save color info
            fillRegion.areas = null;
            finishedTasks.add(fillRegion);
            View v = viewRef.get();
            if (v != null) {
              v.postInvalidate();
            }
          }
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    // Runs once the loop ends after stop(), before the final status.
    filler.clearFill();
    sendStatus(2);
  }

  public void enqueue(StepBase task) {
    try {
      queue.put(task);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  public HashMap<Integer, AreaBounds> getProgressMap() {
    return filler.getPlan();
  }

  public int getProgress() {
    return filler.getProgress();
  }

  /**
   * Unlike clearQueue, this also refreshes the filler and redraws; a step already taken by the
   * loop still completes.
   */
  public void resetFill() {
    queue.clear();
    filler.refresh();
    View v = viewRef.get();
    if (v != null) {
      v.postInvalidate();
    }
  }

  public void clearQueue() {
    queue.clear();
  }

  public void clearFinished() {
    if (this.finishedTasks != null) {
      finishedTasks.clear();
    }
  }

  public void stop() {
    // running is cleared first so the loop exits once the interrupt below wakes it from take().
    running = false;
    queue.clear();
    ((FillColorFillerN) filler).detach();
    if (handler != null) {
      // Passing null removes every pending message and callback for this handler.
      handler.removeCallbacksAndMessages(null);
    }
    if (thread != null && thread.isAlive() && !thread.isInterrupted()) {
      thread.interrupt();
    }
    if (viewRef != null) {
      FillColorImageView view = (FillColorImageView) viewRef.get();
      if (view != null) {
        view.onReset();
        // The reference is cleared only if the view was still alive.
        viewRef.clear();
      }
    }
    clearFinished();
    if (pendingUpdates != null) {
      pendingUpdates.clear();
    }
  }

  public List<FillStep> getFillRegions() {
    return finishedTasks;
  }

  private void sendStatus(int status) {
    if (handler != null) {
      handler.sendEmptyMessage(status);
    }
  }

  private void sendMessage(int what, Object object, int arg1, int arg2) {
    if (handler != null) {
      Message msg = handler.obtainMessage();
      msg.what = what;
      msg.arg1 = arg1;
      msg.arg2 = arg2;
      msg.obj = object;
      handler.sendMessage(msg);
    }
  }

  public int decodeBytes(byte[] buff, int offset) {
    // Returns 0 when either the filler or the buffer is null; otherwise the filler reads the color
    // at offset.
    if (filler != null && buff != null) {
      return filler.getColorAt(buff, offset);
    } else {
      return 0;
    }
  }
}
