/*
 * Response envelope whose payload holds a single URL string under the url key.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;

public class UrlResp extends BaseResponse<UrlResp.UrlData> {
    public static class UrlData {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
