/*
 * Gson model for one news card: an id, a title, a description, an image URL, a button text, an app
 * link and a web link. Gson fills the fields through the SerializedName keys, and the getters read
 * them. Any key absent from the JSON leaves its field null.
 */
package com.minovex.business.news;

import com.google.gson.annotations.SerializedName;

public class NewsBean {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("imageUrl")
    private String imageUrl;
    @SerializedName("buttonText")
    private String buttonText;
    @SerializedName("appLink")
    private String appLink;
    @SerializedName("webLink")
    private String webLink;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getAppLink() {
        return appLink;
    }

    public String getWebLink() {
        return webLink;
    }
}
