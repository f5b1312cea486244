/*
 * Gson maps the JSON keys named in each @SerializedName onto these private fields, and the class
 * exposes them only through getters, with no setters. A key missing from the JSON leaves its
 * reference null and its number 0. getAward and getLevelList hand back the stored objects
 * themselves rather than copies.
 */
package com.minovex.restful.bean.pack;

import com.google.gson.annotations.SerializedName;

public class PackInfo {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private int type;

    @SerializedName("startTime")
    private long startTime;
    @SerializedName("duration")
    private int duration;

    @SerializedName("banner")
    private String banner;
    @SerializedName("layout")
    private String layout;

    @SerializedName("awardType")
    private int awardType;
    @SerializedName("award")
    private PackReward award;

    /**
     * Null when the JSON has no levelList key, so callers must check it before iterating.
     */
    @SerializedName("levelList")
    private PackLevel[] levelList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }

    public String getBanner() {
        return banner;
    }

    public String getLayout() {
        return layout;
    }

    public int getAwardType() {
        return awardType;
    }

    public PackReward getAward() {
        return award;
    }

    public PackLevel[] getLevelList() {
        return levelList;
    }
}
