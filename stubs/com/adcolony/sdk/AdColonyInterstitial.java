// Stand-in for the AdColony SDK (compile-only): an interstitial.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    public boolean isExpired() { return true; }
    public boolean show() { return false; }
    public boolean destroy() { return true; }
}
