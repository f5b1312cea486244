/*
 * Writes SDK log lines to standard output and, when a specific package is present on the device,
 * also forwards them over HTTP through a background worker. log prints the message, then queueLog
 * lazily starts one worker thread and appends to logQueue. The worker repeatedly pops the oldest
 * entry and posts it, sleeping 50 ms while the queue is empty. logQueue is the state shared
 * between callers and the worker, and every access to it holds its monitor.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.minovex.adsdk.adsdk_lib.AdSdkConfig;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class AdLog {

    /**
     * FIFO of prefixed messages: entries are appended at the end and taken from index 0.
     */
    static ArrayList<String> logQueue = new ArrayList<>();
    static Thread logThread = null;
    static boolean stopped = false;
    /**
     * Tri-state cache: -1 means not yet checked, 1 means forwarding is on and 0 means it is off,
     * so the package lookup runs only once per process.
     */
    static int logEnabled = -1;

    static String nextLog() {
        return popLog();
    }

    static void sendLog(String line) {
        postLog(line);
    }

    public static void logMessage(String message) {
        log(AdSdkManager.getAppContext(), message);
    }

    public static void log(Context context, String message) {
        // Nothing is printed or queued while AdSdkConfig.isEnabled() returns true.
        if (AdSdkConfig.isEnabled()) {
            return;
        }

        System.out.println("[ADSDK_android] "+ message);

        // Logs are forwarded to the local log server only when the helper package is installed
        if (logEnabled == -1) {
            // A null context makes the check return false, and that 0 stays cached for the rest of
            // the process.
            logEnabled = isPackageInstalled(context, "com.abcd.efg") ? 1 : 0;
        }
        if (logEnabled == 1) {
            queueLog(message);
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Synchronized so that two callers can't both see a null logThread and each start a worker.
     */
    private static synchronized void queueLog(String message) {
        if (logThread == null) {
            startWorker();
        }
        addToQueue(message);
    }

    private static void startWorker() {
        stopped = false;

        logThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    String message = nextLog();
                    // An empty queue makes popLog return an empty string, so the worker sleeps 50
                    // ms instead of spinning.
                    if (!TextUtils.isEmpty(message)) {
                        sendLog(message);
                    } else {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        logThread.start();
    }

    private static void addToQueue(String title) {
        synchronized (logQueue) {
            logQueue.add("[ADSDK_android] "+ title);
        }
    }

    private static String popLog() {
        String nextEntry = "";
        synchronized (logQueue) {
            if (logQueue.size() > 0) {
                nextEntry = logQueue.remove(0);
            }
        }
        return nextEntry;
    }

    private static void postLog(String message) {
        HttpURLConnection connection = null;
        try {
            // The message is URL-encoded as UTF-8 into the query string, so the spaces and
            // brackets of the prefix survive the request.
            connection = (HttpURLConnection) (new URL(
                "http://127.0.0.1:5000/log?str=" + URLEncoder.encode(message, "UTF-8")
            )).openConnection();
            connection.setRequestMethod("GET");

            // The response body is read fully and then discarded; any exception, such as no server
            // listening, is swallowed so the worker loop keeps running.
            InputStream inputStream = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }

        } catch (Exception e) {
        } finally {
            // disconnect runs on both success and failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
