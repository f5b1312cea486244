// Stand-in for the AdColony SDK (compile-only): a zone.
package com.adcolony.sdk;

public class AdColonyZone {
}
