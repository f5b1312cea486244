/*
 * Adapts a ConfigLoader listener to a ConfigCallback, forwarding each (isLocal, configString) pair
 * through a method reference.
 */
package com.minovex.adsdk.adsdk_lib;

import com.minovex.adsdk.config.ConfigLoader;

final class ConfigWatcher {

    private ConfigLoader loader;

    protected ConfigWatcher(ConfigLoader loader) {
        this.loader = loader;
    }

    protected void subscribe(ConfigCallback callback) {
        this.loader.addListener(callback::onConfigChanged);
    }

    public interface ConfigCallback {
        void onConfigChanged(boolean isLocal, String configString);
    }
}
