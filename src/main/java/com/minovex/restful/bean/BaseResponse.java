/*
 * Generic Gson envelope for server replies: a status object plus a data payload, whose type each
 * subclass binds.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;

public abstract class BaseResponse<T> {

    @SerializedName("status")
    private RespStatus status;
    @SerializedName("data")
    private T data;

    public RespStatus getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setStatus(RespStatus status) {
        this.status = status;
    }

    /**
     * Success needs a present status with code 0. A missing status counts as failure, and data is
     * not checked here.
     */
    public boolean isSuccess() {
        return status != null && status.getCode() == 0;
    }
}
