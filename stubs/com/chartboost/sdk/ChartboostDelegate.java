// Stand-in for the Chartboost SDK (compile-only): event delegate (the app overrides nothing).
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
}
