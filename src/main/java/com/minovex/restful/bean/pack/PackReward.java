/*
 * A Gson-filled holder for the finalPic string of a PackInfo award.
 */
package com.minovex.restful.bean.pack;

import com.google.gson.annotations.SerializedName;

public class PackReward {

    @SerializedName("finalPic")
    private String finalPic;

    public String getFinalPic() {
        return finalPic;
    }
}
