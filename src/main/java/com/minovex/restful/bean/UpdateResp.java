/*
 * Response envelope for update information whose payload describes a release: version number,
 * version name, package, update text and a length. isSuccess accepts the reply only when the
 * status passes and every payload field except len is filled. The payload is Parcelable, so it can
 * travel in Android Bundles and Intents. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.minovex.restful.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class UpdateResp extends BaseResponse<UpdateResp.Data> {
    @Override
    public boolean isSuccess() {
        if (!super.isSuccess()) {
            return false;
        }
        if (getData() == null) {
            return false;
        } else {
            Data data = getData();
            // A versionNum of 0, or an empty or null version, package or update text, rejects the
            // reply. len is not checked, so a length of 0 still passes. For example, versionNum 12
            // with updateInfo "" returns false.
            if (data.versionNum == 0 || TextUtils.isEmpty(data.version) || TextUtils.isEmpty(data.packageName) || TextUtils.isEmpty(data.updateInfo)) {
                return false;
            }
        }
        return true;
    }

    public static class Data implements Parcelable {
        /**
         * Parcelable factory that Android looks up by name; createFromParcel and newArray delegate
         * to the two helper methods below.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel parcel) {
                return createData(parcel);
            }

            @Override
            public Data[] newArray(int size) {
                return createDataArray(size);
            }

            public Data createData(Parcel parcel) {
                return new Data(parcel);
            }

            public Data[] createDataArray(int size) {
                return new Data[size];
            }

        };
        @SerializedName("versionNum")
        private long versionNum;
        @SerializedName("version")
        private String version;
        @SerializedName("package")
        private String packageName;
        @SerializedName("updateInfo")
        private String updateInfo;
        @SerializedName("len")
        private long len;

        public Data() {
        }

        /**
         * Reads the fields in the order writeToParcel writes them: long, three strings, long.
         * Changing one order without the other shifts every later field.
         */
        protected Data(Parcel in) {
            this.versionNum = in.readLong();
            this.version = in.readString();
            this.packageName = in.readString();
            this.updateInfo = in.readString();
            this.len = in.readLong();
        }

        public String getUpdateInfo() {
            return updateInfo;
        }

        public void setLen(long len) {
            this.len = len;
        }

        public void setVersionNum(long versionNum) {
            this.versionNum = versionNum;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setUpdateInfo(String updateInfo) {
            this.updateInfo = updateInfo;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(versionNum);
            dest.writeString(version);
            dest.writeString(packageName);
            dest.writeString(updateInfo);
            dest.writeLong(len);
        }
    }
}
