/*
 * Tracks one coloring-screen show at a time in static state. start opens a session and starts the
 * load timer. finishWithResult or abort fills in the times, logs the bundle and clears the
 * session. Two stopwatches add up time spent browsing the library and the daily list. That total
 * becomes the cost time of a session opened from the matching source, and the stopwatch is then
 * cleared.
 */
package com.minovex.analytics;

import android.os.Bundle;

public class ShowAnalytics {

    public static void startLibTimer() {
        libTimer.start();
    }

    public static void stopLibTimer() {
        libTimer.stop();
    }

    public static void startDailyTimer() {
        dailyTimer.start();
    }

    public static void stopDailyTimer() {
        dailyTimer.stop();
    }

    private static ShowSession current;
    private static final StopwatchTimer libTimer = new StopwatchTimer();
    private static final StopwatchTimer dailyTimer = new StopwatchTimer();
    private static final LoadTimer loadTimer = new LoadTimer();

    public static void start(String picId, ShowSource source, Integer packCount) {
        ShowSession session = new ShowSession(picId, source);
        // A new start replaces any unreported session, which is then never logged.
        current = session;
        session.picCount = packCount;
        loadTimer.start();
    }

    public static ShowSource getSource() {
        return current == null ? null : current.source;
    }

    public static void finishWithResult(boolean result) {
        loadTimer.stop(result);
        report();
    }

    public static void abort() {
        loadTimer.markCanceled();
        report();
    }

    public static void reset() {
        loadTimer.reset();
        dailyTimer.reset();
        libTimer.reset();
        current = null;
    }

    private static void report() {
        if (current == null)
            return;
        // Sources are matched by id. fromLibrary(null) is built only to read its id of 4, so every
        // library source matches whatever its name.
        if (current.source.id == ShowSource.DAILY.id) {
            long t = dailyTimer.getTotal();
            // The stopwatch is cleared once read, so the next session from this source starts from
            // zero.
            dailyTimer.reset();
            current.costTime = t / 1000;
        } else if (current.source.id == ShowSource.fromLibrary(null).id) {
            long t = libTimer.getTotal();
            libTimer.reset();
            current.costTime = t / 1000;
        } else {
            // Other sources have no browsing timer, so cost_time is left out.
            current.costTime = null;
        }

        // A cancelled load logs -1. A failed or never-finished load leaves load_time out.
        if (loadTimer.canceled) {
            current.loadTime = -1L;
        } else {
            Boolean b = loadTimer.getResult();
            if (b != null && b.booleanValue()) {
                long t = loadTimer.getElapsed();
                current.loadTime = t / 1000;
            } else {
                current.loadTime = null;
            }
        }
        loadTimer.reset();

        Bundle b = current.toBundle();
        // Clearing the session makes a second report, such as abort after finish, return early.
        current = null;

        Analytics.ColoringScreenEvents.logWithBundle(b);
    }

    public static class ShowSource {

        /**
         * Id 4 is kept for fromLibrary. Ids are compared in report, while names only go into
         * show_from.
         */
        public static final ShowSource DAILY = new ShowSource("daily", 0);
        public static final ShowSource MY_WORK = new ShowSource("mywork", 1);
        public static final ShowSource MOTIV = new ShowSource("motiv", 2);
        public static final ShowSource DEEPLINK = new ShowSource("deeplink", 3);
        public static final ShowSource GUIDE = new ShowSource("guide", 5);
        public static final ShowSource BANNER = new ShowSource("banner", 6);

        public final String name;
        final int id;

        public static ShowSource fromLibrary(String libraryName) {
            return new ShowSource("lib_"+ libraryName, 4);
        }

        private ShowSource(String showFrom, int id) {

            this.name = showFrom;
            this.id = id;
        }
    }

    private static class ShowSession {

        final String picId;
        final ShowSource source;
        Long costTime;
        Long loadTime;
        Integer picCount;

        ShowSession(String picId, ShowSource source) {
            this.picId = picId;
            this.source = source;
        }

        Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("show_from", source.name);
            if (picCount != null) {
                bundle.putString("pic_count", String.valueOf(picCount));
            }
            if (costTime != null) {
                // One second is added, so a browse under one second, which divides to 0, is logged
                // as "1".
                bundle.putString("cost_time", String.valueOf(costTime + 1));
            }
            if (loadTime != null) {
                bundle.putString("load_time", String.valueOf(loadTime));
            }
            return bundle;
        }
    }

    private static class LoadTimer {

        private long startTime;
        private long elapsed;
        private Boolean result;
        private boolean canceled;

        void start() {
            startTime = System.currentTimeMillis();
        }

        void stop(boolean r) {
            result = r;
            // Stopping without a start, or after reset, gives an elapsed time of 0.
            elapsed = startTime != 0 ? System.currentTimeMillis() - startTime : 0;
            canceled = false;
        }

        void markCanceled() {
            // Cancelling does not measure elapsed time, because report logs -1 for cancelled
            // loads.
            result = false;
            canceled = true;
        }

        void reset() {
            startTime = 0;
            elapsed = 0;
            result = null;
            canceled = false;
        }

        long getElapsed() {
            return elapsed;
        }

        Boolean getResult() {
            return result;
        }
    }

    private static class StopwatchTimer {

        private long startTime = 0;
        private long total = 0;

        void start() {
            // Zero means not running. A start while running is ignored, so the current span is not
            // restarted.
            if (startTime == 0)
                startTime = System.currentTimeMillis();
        }

        void stop() {
            if (startTime == 0)
                return;
            // Each start-stop span is added to the total. For example, spans of 3000 ms and 2000
            // ms give 5000, which report turns into cost time 5 and logs as "6".
            long t = System.currentTimeMillis() - startTime;
            total += t;
            startTime = 0;
        }

        void reset() {
            startTime = 0;
            total = 0;
        }

        long getTotal() {
            return total;
        }
    }
}
