/*
 * Keeps a per-picture coloring time in seconds, saved under recordId in the "pbn_picture_record"
 * prefs file. status is 0 idle, 1 running or 2 paused; start, pause, resume and stop move between
 * these states, and pause and stop fold the running interval into totalSeconds and save it.
 */
package com.minovex.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.debug.log.Logger;

public class PicAnalysisTimer {
    private final SharedPreferences prefs;
    private final String recordId;

    private int status = 0;
    private long startTime;
    private long totalSeconds;

    public PicAnalysisTimer(Context context, String recordId) {
        prefs = context.getSharedPreferences("pbn_picture_record", Context.MODE_PRIVATE);
        this.recordId = recordId;
    }

    /**
     * Returns true only when no time was stored for this picture, i.e. a first session; otherwise
     * the stored total is loaded so new time adds to it. Returns false without restarting when
     * already running or paused.
     */
    public boolean start()  {
        if (status != 0) {
            return false;
        }
        Logger.info("Analyze-Pic","start");
        startTime = System.currentTimeMillis();
        status = 1;
        long cost = prefs.getLong(recordId,0);
        if(cost == 0) {
            totalSeconds = 0;
            return true;
        } else {
            totalSeconds = cost;
            return false;
        }
    }

    public void resume() {
        if (status != 2) {
            Logger.warn("Analyze-Pic","resume with status=" + status);
            return;
        }
        Logger.info("Analyze-Pic","resume with status=" + status);
        startTime = System.currentTimeMillis();
        status = 1;
    }

    public void pause() {
        if (status != 1) {
            Logger.warn("Analyze-Pic","pause with status=" + status);
            return;
        }
        Logger.info("Analyze-Pic","pause with status=" + status);
        status = 2;
        accumulate();
    }

    public void stop() {
        if (status == 0) {
            return;
        }
        Logger.info("Analyze-Pic","stop with status=" + status);
        if (status == 1) {
            accumulate();
        }
        status = 0;
    }
    /**
     * Reads the saved value, so an interval that is still running is not included until pause or
     * stop.
     */
    public long getRecordedSeconds() {
        return prefs.getLong(recordId, 0);
    }

    private void accumulate() {
        // Truncates to whole seconds: with 30 stored and a 2.7 s run, 32 is saved; a run under one
        // second adds 0 and skips the write.
        long cost = (System.currentTimeMillis() - startTime) / 1000;
        long totalCost = totalSeconds + cost;
        Logger.info("Analyze-Pic","record cost:" + totalSeconds + "->" + totalCost);
        totalSeconds = totalCost;
        if(cost > 0) {
            prefs.edit().putLong(recordId, totalCost).apply();
        }
    }

    public static void clearRecord(Context context, String pictureId) {
        Logger.warn("Analyze-Pic","onClear record id="+ pictureId);
        SharedPreferences prefs = context.getSharedPreferences("pbn_picture_record", Context.MODE_PRIVATE);
        prefs.edit().remove(pictureId).apply();
    }
}
