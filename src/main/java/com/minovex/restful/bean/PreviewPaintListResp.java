/*
 * Response envelope with a preview image string and a list of image entities. It counts as
 * successful only when that list has entries.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;
import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

public class PreviewPaintListResp extends BaseResponse<PreviewPaintListResp.PreviewPaintListData> {
    public static class PreviewPaintListData {
        @SerializedName("preViewImg")
        private String previewImg;
        @SerializedName("paintList")
        private List<ImgEntity> paintList;

        public List<ImgEntity> getPaintList() {
            return paintList;
        }

        public String getPreviewImg() {
            return previewImg;
        }
    }

    @Override
    public boolean isSuccess() {
        // Beyond status code 0, success needs a non-null payload and a non-empty paintList. For
        // example, code 0 with an empty list returns false. The preview image is never checked.
        PreviewPaintListData data = getData();
        return super.isSuccess() && data != null && data.getPaintList() != null && !data.getPaintList().isEmpty();
    }
}
