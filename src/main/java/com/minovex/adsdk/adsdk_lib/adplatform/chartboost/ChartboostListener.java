/*
 * Declares no methods; it is the value type of ChartboostManager's ad registry and is implemented
 * by ChartBoostAD.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.chartboost;

public interface ChartboostListener {
}
