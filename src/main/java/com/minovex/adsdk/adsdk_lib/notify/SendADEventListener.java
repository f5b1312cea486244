/*
 * Callback for sending analytics events with Bundle parameters and for setting user properties.
 */
package com.minovex.adsdk.adsdk_lib.notify;

import android.os.Bundle;

//用于做分析事件的回调
public interface SendADEventListener {
    void sendEvent(String name, Bundle params);

    void setUserProperties(String name, String value);
}
