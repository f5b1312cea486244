/*
 * Response envelope whose data payload wraps a list of image entities read from the paintList key.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;
import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

public class PaintListResp extends BaseResponse<PaintListResp.PaintListData> {
    public static class PaintListData {
        @SerializedName("paintList")
        private List<ImgEntity> paintList;

        public List<ImgEntity> getPaintList() {
            return paintList;
        }
    }

    /**
     * Returns the same payload as the base getter, typed as PaintListData through getTypedData's
     * cast.
     */
    @Override
    public PaintListData getData() {
        return getTypedData();
    }

    public PaintListData getTypedData() {
        return (PaintListData) super.getData();
    }
}
