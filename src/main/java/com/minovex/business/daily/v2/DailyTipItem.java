/*
 * DailyItem carrying a count, an index and a text label, all public fields.
 */
package com.minovex.business.daily.v2;

public class DailyTipItem implements DailyItem {
    public int count;
    public int index;
    public String label;
}
