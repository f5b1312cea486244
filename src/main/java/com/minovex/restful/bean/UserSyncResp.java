/*
 * Response envelope for user sync whose payload holds a user info object and a lastSync number.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;

public class UserSyncResp extends BaseResponse<UserSyncResp.UserSyncData> {

    public static class UserSyncData {
        @SerializedName("userInfo")
        private UserInfo userInfo;

        /**
         * Stays 0 when the key is absent, since Gson leaves unmatched primitive fields at their
         * defaults.
         */
        @SerializedName("lastSync")
        private long lastSync;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public long getLastSync() {
            return lastSync;
        }
    }
}
