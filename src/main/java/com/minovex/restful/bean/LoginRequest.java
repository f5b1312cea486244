/*
 * Gson login request body with a type field and an ID token. It has setters only and no getters.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("type")
    private String type;

    @SerializedName("idToken")
    private String idToken;

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setType(String type) {
        this.type = type;
    }
}
