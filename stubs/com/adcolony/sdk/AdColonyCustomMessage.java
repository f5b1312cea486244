// Stand-in for the AdColony SDK (compile-only): a custom message.
package com.adcolony.sdk;

public class AdColonyCustomMessage {
}
