// Stand-in for the IronSource SDK (compile-only): a reward placement.
package com.ironsource.mediationsdk.model;

public class Placement {
}
