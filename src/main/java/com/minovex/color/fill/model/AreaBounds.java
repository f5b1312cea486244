/*
 * Bounding box and optional colour id of one area, stored by Gson under one-letter keys; a null
 * colorId means no colour.
 */
package com.minovex.color.fill.model;

import com.google.gson.annotations.SerializedName;

public final class AreaBounds {
    @SerializedName("a")
    public int left;

    @SerializedName("b")
    public int top;

    @SerializedName("c")
    public int right;

    @SerializedName("d")
    public int bottom;

    @SerializedName("e")
    public Integer colorId;
}
