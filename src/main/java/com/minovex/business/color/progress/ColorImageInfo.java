/*
 * Holds a picture's id, a time value and its total block count, mapped by Gson to the JSON keys
 * id, time and totalBlockCount.
 */
package com.minovex.business.color.progress;

import com.google.gson.annotations.SerializedName;

public class ColorImageInfo  {
    @SerializedName("id")
    public String imageId;

    @SerializedName("time")
    public long timestamp;

    @SerializedName("totalBlockCount")
    public int totalBlockCount;
}
