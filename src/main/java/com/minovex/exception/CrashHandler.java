/*
 * Installs a process-wide handler for uncaught exceptions that tears down the app's tracked
 * activities before passing the crash on to whatever default handler existed earlier. install()
 * must run first: it saves the earlier handler and puts this one in its place. uncaughtException
 * logs the crash, calls finishAll on the app's ActivityStack and unregisters it, and for a
 * recycled-bitmap drawing error adds the front activity as the top stack frame before delegating.
 * handleNativeCrash does only the activity teardown and delegates nothing.
 */
package com.minovex.exception;

import android.app.ActivityManager;
import android.content.Context;

import com.minovex.App;
import com.minovex.common.base.ActivityStack;
import com.minovex.common.util.CrashReporter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Static and set by install(). When null, the crash stops here after cleanup and is not
     * forwarded.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {

    }

    public static CrashHandler install() {
        // Read before replacing it, so later crashes can still be forwarded to the earlier
        // handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler crashHandler = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        return crashHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        com.debug.log.Logger.warn("ColorAppCrashHandler uncaughtException: " + ex.toString());
        App app = App.getInstance();
        // With no App instance the method returns at once, so the earlier handler is not called
        // either.
        if (app == null) {
            return;
        }
        ActivityStack cb = app.getLifecycleCallbacks();
        if (cb != null) {
            cb.finishAll();
            // Unregistered after finishing, so the callbacks stop tracking activities during the
            // crash.
            app.unregisterActivityLifecycleCallbacks(cb);
        }
        // Matches only RuntimeExceptions whose non-null message contains this exact text.
        if(ex instanceof RuntimeException && ex.getMessage() != null && ex.getMessage().contains("Canvas: trying to use a recycled bitmap")){
            ActivityManager am = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            if(am!=null){
                // getRunningTasks(1) asks for the front task only, and its top activity is taken
                // as the one that was drawing.
                ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
                String activityCls = info.topActivity.getClassName();
                CrashReporter.addEvent("[uncaughtException] throwIfCannotDraw: current Activity " + activityCls);
                // Put the current activity on top of the stack trace so the report shows where it was drawn
                StackTraceElement[] oldStack = ex.getStackTrace();
                StackTraceElement[] newStack = new StackTraceElement[oldStack.length+1];
                System.arraycopy(oldStack, 0, newStack, 1, oldStack.length);
                newStack[0] = new StackTraceElement(activityCls,"",null,0);
                ex.setStackTrace(newStack);
            }

        }
        // Runs last so the earlier handler receives the rewritten stack trace.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    public static void handleNativeCrash() {
        com.debug.log.Logger.warn("ColorAppCrashHandler onNativeCrash");
        App app = App.getInstance();
        if (app == null) {
            return;
        }
        ActivityStack cb = app.getLifecycleCallbacks();
        if (cb != null) {
            cb.finishAll();
            app.unregisterActivityLifecycleCallbacks(cb);
        }
    }

}
