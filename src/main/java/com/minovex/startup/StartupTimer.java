/*
 * Static helper that logs startup steps with the time elapsed since start(), and prints adb
 * commands for measuring launch time. enabled starts false and no method here sets it, so log and
 * logLaunchTime do nothing until it is changed. printLaunchCommands is public and does not check
 * the flag.
 */
package com.minovex.startup;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Startup timer util to track app launch performance
 */
public class StartupTimer {

    private static boolean enabled;
    /**
     * Wall-clock time taken by start(). log subtracts it from the current time.
     */
    private static long startTime;
    private static String logPrefix = "[speed] ";

    public static void logLaunchTime(Application app) {
        if (enabled) {
            printLaunchCommands(app);
        }
    }

    public static void log(String step) {
        if (enabled) {
            // Example: start() at 1000 ms and log("init") at 1450 ms print "[speed] init (total
            // 450ms)".
            com.debug.log.Logger.verbose(logPrefix + step + " (total " + (System.currentTimeMillis() - startTime) + "ms)");
        }
    }

    public static void printLaunchCommands(Context app) {
        String pkgName = app.getPackageName();
        com.debug.log.Logger.verbose(logPrefix + "use adb cmds below to view time info:");
        // Forms "package/activityClass". If no launcher activity is found this becomes "package/"
        // with nothing after it.
        com.debug.log.Logger.verbose(logPrefix + "adb shell am start -W -n " + pkgName + "/" + findLauncherActivity(app, pkgName));
        com.debug.log.Logger.verbose(logPrefix + "adb shell logcat | grep Displayed " + pkgName);
    }

    /**
     * Returns the class name of the launcher activity of the given package, or an empty string.
     */
    private static String findLauncherActivity(Context context,
                                              String packageName) {
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> apps = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        // Returns the first launcher activity whose package matches. Other apps' launchers in the
        // list are skipped.
        for (int i = 0; i < apps.size(); ++i) {
            ResolveInfo info = apps.get(i);
            String pn = info.activityInfo.packageName;
            String cn = info.activityInfo.name;
            if (pn.equals(packageName)) {
                return cn;
            }
        }
        return "";
    }

    public static void start() {
        startTime = System.currentTimeMillis();
    }

}
