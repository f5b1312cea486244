/*
 * Receives config status analytics events as a name plus a parameter Bundle.
 */
package com.minovex.adsdk.config;

import android.os.Bundle;

public interface ConfigEventListener {
    void sendEvent(String event, Bundle bundle);
}
