/*
 * Callback for each new config string; isLocal is false when it came from the server.
 */
package com.minovex.adsdk.config;

public interface ConfigChangeListener {
    void change(boolean isLocal, String configString);
}
