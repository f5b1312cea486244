/*
 * A typed BaseResponse whose payload is the nested PackList; Gson fills its packList array, and
 * the array stays null when the key is absent.
 */
package com.minovex.restful.bean.pack;

import com.google.gson.annotations.SerializedName;
import com.minovex.restful.bean.BaseResponse;

public class PackResponse extends BaseResponse<PackResponse.PackList> {

    public static class PackList {
        @SerializedName("packList")
        private PackInfo[] packList;

        public PackInfo[] getPackList() {
            return packList;
        }
    }
}
