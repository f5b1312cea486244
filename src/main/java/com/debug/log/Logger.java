package com.debug.log;

import android.util.Log;

/**
 * The app's one logging facade over {@link android.util.Log}. With one argument it is the message under the
 * default tag; with more, the first is the tag and the rest are joined by spaces into the message. A trailing
 * Throwable is logged with its stack trace.
 */
public class Logger {

    private static final String DEFAULT_TAG = "ColorApp";

    public static void verbose(Object... args) { print(Log.VERBOSE, args); }

    public static void trace(Object... args) { print(Log.VERBOSE, args); }

    public static void d(Object... args) { print(Log.DEBUG, args); }

    public static void debug(Object... args) { print(Log.DEBUG, args); }

    public static void log(Object... args) { print(Log.DEBUG, args); }

    public static void logWithTag(String tag, Object... args) { print(Log.DEBUG, prepend(tag, args)); }

    public static void tag(String tag) { print(Log.DEBUG, new Object[]{tag}); }

    public static void i(Object... args) { print(Log.INFO, args); }

    public static void info(Object... args) { print(Log.INFO, args); }

    public static void w(Object... args) { print(Log.WARN, args); }

    public static void warn(Object... args) { print(Log.WARN, args); }

    public static void e(Object... args) { print(Log.ERROR, args); }

    public static void error(Object... args) { print(Log.ERROR, args); }

    private static Object[] prepend(String tag, Object[] args) {
        Object[] all = new Object[args.length + 1];
        all[0] = tag;
        System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    private static void print(int level, Object[] args) {
        if (args == null || args.length == 0) {
            return;
        }
        int end = args.length;
        Throwable tr = args[end - 1] instanceof Throwable ? (Throwable) args[--end] : null;
        int start = end > 1 ? 1 : 0;
        String tag = start == 1 ? String.valueOf(args[0]) : DEFAULT_TAG;
        StringBuilder msg = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (i > start) {
                msg.append(' ');
            }
            msg.append(args[i]);
        }
        if (tr != null) {
            msg.append('\n').append(Log.getStackTraceString(tr));
        }
        Log.println(level, tag, msg.toString());
    }
}
