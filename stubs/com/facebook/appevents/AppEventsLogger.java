// Stand-in for Facebook App Events: accepts events; flush drops the queued ones (nothing is sent).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {
    private static int pending;

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        synchronized (AppEventsLogger.class) {
            pending++;
        }
    }

    public void flush() {
        synchronized (AppEventsLogger.class) {
            pending = 0;
        }
    }
}
