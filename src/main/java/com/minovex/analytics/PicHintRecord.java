/*
 * Counts hints used per picture in the "pbn_pichint_record" prefs file, keyed by picture id, and
 * logs that count on report.
 */
package com.minovex.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.App;

public class PicHintRecord {
    private final SharedPreferences prefs;

    public PicHintRecord() {
        prefs = App.getInstance().getSharedPreferences("pbn_pichint_record",Context.MODE_PRIVATE);
    }

    public static PicHintRecord create() {
        return new PicHintRecord();
    }

    public void increment(String pictureId) {
        // A missing key yields -1 and becomes 1, so the first increment stores 1.
        int count = prefs.getInt(pictureId, -1);
        if(count == -1) {
            count = 1;
        } else {
            count += 1;
        }
        prefs.edit().putInt(pictureId, count).apply();
    }

    public void report(String pictureId) {
        // A picture with no increments reports 0.
        int count = prefs.getInt(pictureId, 0);
        Analytics.PicCostHintEvents.logCostHint(pictureId, count);
    }

    public void clear(String pictureId) {
        prefs.edit().remove(pictureId).apply();
    }
}
