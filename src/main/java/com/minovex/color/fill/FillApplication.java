package com.minovex.color.fill;

import android.app.Application;

/**
 * Base Application of the app.
 */
public class FillApplication extends Application {
}
