/*
 * Request entry pairing a paint id with the claimTime of its bonus. It has setters only and no
 * getters.
 */
package com.minovex.restful.bean.paint;

import com.google.gson.annotations.SerializedName;

public class BonusItem {
    @SerializedName("claimTime")
    private long claimTime;

    @SerializedName("paintId")
    private String paintId;


    public void setClaimTime(long claimTime) {
        this.claimTime = claimTime;
    }

    public void setPaintId(String paintId) {
        this.paintId = paintId;
    }
}
