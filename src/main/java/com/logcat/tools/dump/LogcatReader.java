/*
 * Runs the logcat command once and returns everything it printed as a single string; no exception
 * ever leaves read().
 */
package com.logcat.tools.dump;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads this process's recent logcat lines, for crash reports.
 */
public class LogcatReader {

    public static String read() {
        StringBuilder sb = new StringBuilder();
        try {
            // "-d" dumps and exits rather than following the log, and "-t 500" keeps only the last
            // 500 lines, so the read loop ends.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "500"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with CRLF endings.
                sb.append(line).append("\r\n");
            }
            reader.close();
        } catch (Exception e) {
            // A failure to start or read the command ends up as text in the result, after any
            // lines already read.
            sb.append(e);
        }
        return sb.toString();
    }
}
