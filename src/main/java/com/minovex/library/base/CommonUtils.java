package com.minovex.library.base;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context that the other helpers of this package use. init must run first, from
 * Application.onCreate.
 */
public class CommonUtils {

    private static Context appContext;

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
