// Stand-in for the Vungle SDK (compile-only): play options.
package com.vungle.warren;

public class AdConfig {
}
