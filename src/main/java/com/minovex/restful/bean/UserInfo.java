package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as the server sends it under data.userInfo.
 */
public class UserInfo {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatarUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
