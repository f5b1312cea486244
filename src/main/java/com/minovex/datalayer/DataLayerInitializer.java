package com.minovex.datalayer;

import android.app.Application;

/**
 * Data-layer start-up hook, run from App.onCreate after CommonUtils.init. Each data-layer class takes its
 * context from App.getInstance() on first use and ColorImageRepository is set up by its own init, so
 * nothing more is needed here.
 */
public class DataLayerInitializer {

    public static void init(Application app) {
    }
}
