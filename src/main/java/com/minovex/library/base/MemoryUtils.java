/*
 * Gives the heap ceiling, the current heap size, its free part and its used part, each in whole
 * megabytes.
 */
package com.minovex.library.base;

/**
 * Heap figures of this process, for log lines.
 */
public class MemoryUtils {

    public static String getMemoryInfo() {
        Runtime rt = Runtime.getRuntime();
        // Integer division rounds down, so 1.9 MB of free heap prints as 1MB.
        long mb = 1024 * 1024;
        return "max: " + rt.maxMemory() / mb + "MB, total: " + rt.totalMemory() / mb + "MB, free: "
                + rt.freeMemory() / mb + "MB, used: " + (rt.totalMemory() - rt.freeMemory()) / mb + "MB";
    }
}
