/*
 * Response envelope whose payload holds one image entity under the tomorrow key.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;
import com.minovex.data.db.entities.ImgEntity;

public class TomorrowResp extends BaseResponse<TomorrowResp.TomorrowData> {
    public static class TomorrowData {
        @SerializedName("tomorrow")
        private ImgEntity tomorrow;

        public ImgEntity getTomorrow() {
            return tomorrow;
        }
    }

    @Override
    public boolean isSuccess() {
        // Requires a present payload on top of code 0, but the tomorrow entity inside it may still
        // be null.
        return super.isSuccess() && getData() != null;
    }
}
