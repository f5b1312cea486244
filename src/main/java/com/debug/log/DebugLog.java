package com.debug.log;

/**
 * Debug log lines; {@link #print} logs a message under the default tag.
 */
public class DebugLog extends Logger {

    public static void print(Object message) { log(message); }
}
