/*
 * Label centre of one block: position and size, serialized by Gson as x, y and size; the filler
 * packs these three per cell.
 */
package com.minovex.color.fill.model;

import com.google.gson.annotations.SerializedName;

public class CenterCell {
    @SerializedName("x")
    public int posX;

    @SerializedName("y")
    public int posY;

    @SerializedName("size")
    public int size;

    public CenterCell(int posX, int posY, int size) {
        this.posX = posX;
        this.posY = posY;
        this.size = size;
    }
}
