/*
 * Measures active time until a new user's first coloring finishes, then logs it once. The new-user
 * flag lives in prefs and is cached in newUserFlag, and every timer call does nothing unless it is
 * true. startTimer and pauseTimer add up running time; stopTimer logs the seconds, drops the timer
 * and clears the flag so later calls stay no-ops.
 */
package com.minovex.analytics;

import com.minovex.library.base.PrefsUtils;

public class AnalysisTimeTracker {

    private static ActiveTimer timer;

    private static Boolean newUserFlag;

    public static void setNewUserFlag(boolean ifNewUser) {
        PrefsUtils.putBoolean("anl_nuser_first_lib_anl",ifNewUser);
        newUserFlag = ifNewUser;
    }

    private static boolean isNotNewUser() {
        // Null means prefs have not been read yet in this process; the value read is cached.
        if(newUserFlag == null) {
            boolean oldVal = PrefsUtils.getBoolean("anl_nuser_first_lib_anl",false);
            newUserFlag = oldVal;
            return !oldVal;
        }
        return !newUserFlag;
    }

    public static void startTimer() {
        if(isNotNewUser()) {
            return;
        }
        if(timer == null) {
            timer = new ActiveTimer();
        }
        timer.start();
    }

    public static void pauseTimer() {
        if(isNotNewUser()) {
            return;
        }
        if(timer == null) {
            return;
        }
        timer.pause();
    }

    public static void stopTimer(int colorCount) {
        if(isNotNewUser()) {
            return;
        }
        if(timer == null) {
            return;
        }
        // Whole seconds, truncated: 90 s running, a pause, then 30.9 s more gives 120.
        Analytics.FirstColorEvents.logFirstColor(colorCount, timer.elapsed() / 1000);
        timer = null;
        setNewUserFlag(false);
    }

    private static class ActiveTimer {
        /**
         * A startMillis of 0 marks the timer as paused; calling start while running keeps the
         * first start time.
         */
        private long startMillis = 0;
        private long totalMillis = 0;

        void start() {
            if(startMillis == 0) {
                startMillis = System.currentTimeMillis();
            }
        }

        void pause() {
            if(startMillis == 0) {
                return;
            }
            long cost = System.currentTimeMillis() - startMillis;
            totalMillis += cost;
            startMillis = 0;
        }

        long elapsed() {
            if(startMillis == 0) {
                return totalMillis;
            }
            return System.currentTimeMillis() - startMillis + totalMillis;
        }
    }
}
