/*
 * Adds the Gson-read unlockCount, which stays 0 when absent, to the fields inherited from
 * ImgEntity.
 */
package com.minovex.restful.bean.pack;

import com.google.gson.annotations.SerializedName;
import com.minovex.data.db.entities.ImgEntity;

public class PackLevel extends ImgEntity {

    @SerializedName("unlockCount")
    private int unlockCount;

    public int getUnlockCount() {
        return unlockCount;
    }
}
