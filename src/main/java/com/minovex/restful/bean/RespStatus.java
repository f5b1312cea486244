/*
 * Status part of each response envelope: a numeric code, where BaseResponse treats 0 as success,
 * and a message.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;

public class RespStatus {
    @SerializedName("message")
    private String message;
    @SerializedName("code")
    private int code;

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Renders, for example, a reply with code 3 and no message as code:3,msg:null.
     */
    @Override
    public String toString() {
        return "code:" + code + ",msg:" + message;
    }
}
