/*
 * Sets up the crash-report library so every crash report carries an attachment built from recent
 * events. addEvent and addDeviceInfo append timestamped lines to a shared static list. When a
 * crash is handled, the callback snapshots that list and adds a logcat dump for crash type 2, the
 * error message, the device description and the device type. It then sends the last 50000
 * characters as UTF-8. init must run before any crash or caught exception can be reported.
 */
package com.minovex.common.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.logcat.tools.dump.LogcatReader;
import com.minovex.App;
import com.minovex.AppConfig;
import com.minovex.exception.CrashHandler;
import com.minovex.library.base.DeviceInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class CrashReporter {
    /**
     * Stays null until the first addEvent; the crash callback treats null as no events.
     */
    private static ArrayList<String> logs;

    public static void init(Context context, String appId) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // Type 2 is the crash type that also triggers CrashHandler.handleNativeCrash here
                // and a logcat dump below; returning null adds no key-value data to the report.
                if (crashType == 2) {
                    CrashHandler.handleNativeCrash();
                }

                return null;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                // Skips the attachment only when no event was recorded and the crash is not type
                // 2.
                if (logs == null && crashType != 2) {
                    return null;
                }

                // Works on a shallow copy, so events added while the text is built do not change
                // the list being read.
                ArrayList<String> logs = CrashReporter.logs == null
                        ? new ArrayList<String>()
                        : (ArrayList<String>) CrashReporter.logs.clone();

                StringBuffer sb = new StringBuffer();

                int size = logs.size();
                for (int i = 0; i < size; i++) {
                    sb.append(logs.get(i));
                    sb.append("\r\n");
                }

                if (crashType == 2) {
                    sb.append(currentTime() + ": logcat: " + LogcatReader.read() + "\r\n");
                }

                sb.append(currentTime() + ": " + errorMessage + "\r\n");

                sb.append(DeviceInfo.describe() + "\r\n");

                sb.append(deviceType());

                try {
                    int len = sb.length();
                    if (len > 0) {
                        String str;
                        // Keeps the newest end: 62000 characters become substring(12000, 62000).
                        // The limit counts characters, so non-ASCII text yields more than 50000
                        // bytes.
                        if (len > 50000) {
                            str = sb.substring(len - 50000, len);
                        } else {
                            str = sb.toString();
                        }
                        return str.getBytes("UTF-8");
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        });

        // Reports go to the server setting (this machine), not to the crash service's own host.
        CrashReport.setServerUrl(AppConfig.configF + "/crash");
        CrashReport.initCrashReport(context, appId, false, strategy);

        try {
            // The ANDROID_ID lookup identifies the device in reports; a failure is ignored so init
            // still completes.
            CrashReport.setUserId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            // nothing
        }
    }

    public static void postException(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // Null or empty messages are dropped; the Throwable is created here, so its stack trace
        // points at this call.
        CrashReport.postCatchedException(new Throwable(msg));
    }

    public static void reportError(String msg, boolean printStack) {
        System.out.println("[bugly]reportError: " + msg);
        postException(msg);
    }

    public static void addEvent(String event) {
        System.out.println("[bugly]addEvent: " + event);
        if (logs == null) {
            logs = new ArrayList<String>();
        }

        logs.add(currentTime() + ": " + event);
    }

    public static void addDeviceInfo() {
        addEvent(DeviceInfo.describe());
    }

    private static String currentTime() {
        Date date = new Date();
        // Time of day only, for example 14:03:07.250, in the default time zone.
        return new SimpleDateFormat("HH:mm:ss.SSS").format(date);
    }

    public static String deviceType() {
        App context = App.getInstance();
        if (null == context) {
            return "DeviceType : Unknown (null ctx)";
        } else if (DeviceUtils.isTablet(context)) {
            return "DeviceType : Tablet";
        } else {
            return "DeviceType : Normal";
        }
    }
}
