/*
 * Header DailyItem wrapping one image item, with completed, expanded and flag booleans.
 */
package com.minovex.business.daily.v2;

public class DailyTitleItem implements DailyItem {
    public boolean completed; // gift is opened
    public boolean isExpanded;
    public boolean flag;
    public DailyImgItem item;
}
