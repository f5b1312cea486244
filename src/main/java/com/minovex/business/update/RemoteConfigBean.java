/*
 * Gson-mapped shape of the remote config reply, which holds a status block and a data block
 * wrapping a config with the update tips and the force-update version.
 */
package com.minovex.business.update;

import com.google.gson.annotations.SerializedName;

public class RemoteConfigBean {

    @SerializedName("data")
    private Data data;

    @SerializedName("status")
    private Status status;

    public Config getConfig() {
        // A missing data block gives null here instead of throwing.
        if (data == null) return null;
        return data.getConfig();
    }

    public Status getStatus() {
        return status;
    }

    public boolean isOk() {
        // A missing status block counts as a failure. A status object without a code field counts
        // as success, because the int field keeps its default of 0.
        return status != null && status.code == 0;
    }

    public static class Data {
        @SerializedName("config")
        private Config config;

        public Config getConfig() {
            return config;
        }

    }

    public static class Config {
        @SerializedName("updateTips")
        private String updateTips;

        @SerializedName("forceUpdateVersion")
        private String forceUpdateVersion;

        public String getForceUpdateVersion() {
            return forceUpdateVersion;
        }

        public String getUpdateTips() {
            return updateTips;
        }
    }

    public static class Status {
        @SerializedName("code")
        private int code;

        @SerializedName("message")
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
