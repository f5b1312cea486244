/*
 * Marker interface for the entries in the daily adapter's data list.
 */
package com.minovex.business.daily.v2;

public interface DailyItem {
}
