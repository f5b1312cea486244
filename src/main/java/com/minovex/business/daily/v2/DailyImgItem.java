/*
 * Holds one image entity with its computed timestamp, day of month and today flag.
 */
package com.minovex.business.daily.v2;

import com.minovex.data.db.entities.ImgEntity;

public class DailyImgItem implements DailyItem {
    public ImgEntity imgEntity;
    public long timestamp;
    public int dayOfMonth;
    public boolean isToday;
}
