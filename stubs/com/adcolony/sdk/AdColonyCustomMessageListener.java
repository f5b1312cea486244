// Stand-in for the AdColony SDK (compile-only): custom message listener.
package com.adcolony.sdk;

public interface AdColonyCustomMessageListener {
    void onAdColonyCustomMessage(AdColonyCustomMessage message);
}
