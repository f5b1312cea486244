/*
 * One fill action: colour id, optional region id and optional areas array, serialized by Gson
 * under keys a, b and c.
 */
package com.minovex.color.fill.model.step;

import com.google.gson.annotations.SerializedName;

public class  FillStep extends StepBase {
    @SerializedName("a")
    public int colorId;
    @SerializedName("b")
    public Integer regionId;
    @SerializedName("c")
    public int[] areas;

    public FillStep(int colorId, Integer regionId) {
        this.colorId = colorId;
        this.regionId = regionId;
    }
}
