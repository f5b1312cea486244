/*
 * Hands each Runnable to one shared cached thread pool, which reuses idle threads and adds threads
 * when all are busy.
 */
package com.minovex.library.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread.
 */
public class AsyncRunner {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
