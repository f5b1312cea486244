/*
 * Caches one adapter per ADPlatform, creating each lazily through AdPlatformAdapterFactory, and
 * passes activity visibility changes to every cached adapter.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

import java.util.HashMap;
import java.util.Map;

class PlatformRegistry {

    private HashMap<ADPlatform, AdPlatformAdapter> platforms = null;

    public PlatformRegistry(){
        platforms = new HashMap<>();
    }

    /**
     * Returns the cached adapter, or with createIfNotExist builds one; a null from the factory is
     * not stored, so the next call asks the factory again. Without createIfNotExist, a missing
     * platform yields null.
     */
    AdPlatformAdapter getPlatform(ADPlatform adPlatform, boolean createIfNotExist){
        AdPlatformAdapter adapter = null;
        if (platforms.containsKey(adPlatform)) {
            adapter = platforms.get(adPlatform);
        }
        if (adapter == null && createIfNotExist){
            adapter = AdPlatformAdapterFactory.createAdapter(adPlatform);
            if (adapter != null) {
                platforms.put(adPlatform, adapter);
            }
        }
        return adapter;
    }

    void release(AdConfigManager configManager) {
        for (Map.Entry<ADPlatform, AdPlatformAdapter> entry : platforms.entrySet()) {
            ADPlatform key = entry.getKey();
            AdPlatformAdapter value = entry.getValue();

        }
        // Clearing drops every adapter, so later getPlatform calls create fresh instances; the
        // static flags in adapter subclasses are not reset by this.
        platforms.clear();
    }

    public void dispatchActivity(Activity activity, boolean visible) {
        for (Map.Entry<ADPlatform, AdPlatformAdapter> entry : platforms.entrySet()) {
            ADPlatform key = entry.getKey();
            // Each adapter decides what a visibility change means; IronSourcePlatform, for one,
            // maps it to onResume and onPause.
            entry.getValue().onShowChanged(activity, visible);
        }
    }
}
