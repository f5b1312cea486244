/*
 * Watches the wall clock for a fragment. A once-per-second countdown timer reports the current
 * hour, minute and second to a TimeListener. A broadcast receiver for date changes compares the
 * year and day of year with the last seen date and runs a callback when they differ. start
 * registers the receiver on the fragment's activity and restarts the timer, while stop and release
 * unregister it and cancel the timer; all three return early when the fragment has no activity.
 */
package com.minovex.business.daily.v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;

import java.util.Calendar;

public class DateChangeMonitor {

    private boolean isReceiverRegistered;
    private final Fragment fragment;
    private final Runnable onDateChanged;
    private final TimeListener listener;
    private CountDownTimer timer;
    /**
     * Year and day of year, in that order, as returned by getCurrentDate.
     */
    private int[] lastDate;

    public interface TimeListener {
        void onTimeTick(int hour, int minute, int second);
    }

    private BroadcastReceiver dateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // The filter also includes time ticks, but only date-change broadcasts are acted on.
            switch (action) {
                case Intent.ACTION_DATE_CHANGED:
                    checkDateChanged();
                    break;
            }
        }
    };

    private Calendar calendar;

    public DateChangeMonitor(Fragment fragment, Runnable onDateChanged, TimeListener listener) {
        calendar = Calendar.getInstance();
        this.fragment = fragment;
        this.onDateChanged = onDateChanged;
        this.listener = listener;
        refreshLastDate();

        // A 24-hour countdown that ticks each second. onFinish does nothing, so ticks stop after a
        // day unless start is called again.
        timer = new CountDownTimer(86400000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                onSecondTick();
            }

            @Override
            public void onFinish() {
            }
        };
    }

    public void refreshLastDate() {
        lastDate = getCurrentDate();
    }

    public void start() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // The flag prevents double registration on repeated start calls. A failed registration
        // leaves it false, so the next start tries again.
        if (!isReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            try {
                activity.registerReceiver(dateReceiver, filter);
                isReceiverRegistered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cancelling before starting resets the 24-hour countdown from now.
        timer.cancel();
        timer.start();
    }

    public void stop() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (isReceiverRegistered) {
            try {
                activity.unregisterReceiver(dateReceiver);
                isReceiverRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        timer.cancel();
    }

    public void release() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        timer.cancel();
        if (isReceiverRegistered) {
            try {
                activity.unregisterReceiver(dateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isReceiverRegistered = false;
        }
    }

    public void checkDateChanged() {
        if (lastDate == null) {
            return;
        }
        int[] current = getCurrentDate();
        // Comparing both year and day of year catches the change from the last day of one year to
        // day 1 of the next. The date is refreshed before the callback, so it runs once per
        // change.
        if (current[0] != lastDate[0] || current[1] != lastDate[1]) {
            refreshLastDate();
            onDateChanged.run();
        }
    }

    public void onSecondTick() {
        // Reads the current time on each tick rather than deriving it from millisUntilFinished.
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        listener.onTimeTick(hour, minute, second);
    }

    /**
     * Builds its own Calendar instead of reusing the field that onSecondTick updates.
     */
    private static int[] getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int d = calendar.get(Calendar.DAY_OF_YEAR);
        return new int[]{y, d};
    }

}
