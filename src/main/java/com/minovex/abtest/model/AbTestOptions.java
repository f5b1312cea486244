/*
 * Holds the inputs for one config load: the Context used for prefs, disk cache and HTTP, the
 * listener that receives the result, and the older-user flag. Each setter returns this, so calls
 * can be chained. ABTestInitTask reads the context, the listener and olderUser, and may clear the
 * listener through setListener(null).
 */
package com.minovex.abtest.model;

import android.content.Context;

import com.minovex.abtest.ABTestManager;

public class AbTestOptions {
    private Context context;

    private ABTestManager.InitCallback2 listener;
    private boolean useCache;
    private boolean olderUser;


    public AbTestOptions setContext(Context context) {
        this.context = context;
        return this;
    }

    public AbTestOptions setListener(ABTestManager.InitCallback2 listener) {
        this.listener = listener;
        return this;
    }

    public AbTestOptions setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public AbTestOptions setOlderUser(boolean olderUser) {
        this.olderUser = olderUser;
        return this;
    }

    public boolean hasContext() {
        return context != null;
    }

    public boolean isOlderUser() {
        return olderUser;
    }

    public Context getContext() {
        return context;
    }


    public ABTestManager.InitCallback2 getListener() {
        return listener;
    }

    @Override
    public String toString() {
        // Prints only the older-user flag.
        return "isOlderUser = " + olderUser;
    }
}
