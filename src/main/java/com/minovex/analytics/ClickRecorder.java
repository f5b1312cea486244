/*
 * Counts clicks in memory for one key. flush adds the pending count to the saved total in the
 * pbn_click_record preferences file. reportCount logs saved plus pending without changing either.
 * For example, saved 5 and pending 2 report 7.
 */
package com.minovex.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.App;

public class ClickRecorder {

    private final String key;
    private final SharedPreferences prefs = App.getInstance().getSharedPreferences("pbn_click_record", Context.MODE_PRIVATE);
    private int count;

    public ClickRecorder(String key) {
        this.key = key;
    }

    public void increment() {
        count++;
    }

    public void flush() {
        if (count == 0)
            return;
        int c = prefs.getInt(key, 0);
        c += count;
        // The pending count is cleared before the write, so a second flush does not add it twice.
        count = 0;
        prefs.edit().putInt(key, c).apply();
    }

    public void reportCount() {
        int c = prefs.getInt(key, 0);
        c += count;
        Analytics.PicWrongClickEvents.logWrongClick(key, c);
    }

    public void clearSaved() {
        prefs.edit().remove(key).apply();
    }
}
