/*
 * Holds one set of experiment values, with defaults that stay in place for any field a loader does
 * not set. Loaders in this package create it through the package-private constructor and assign
 * fields directly. Int fields come from parseGroupValue, so "a", "b" and "c" arrive as 0, 1 and 2
 * and numeric text as its number.
 */
package com.minovex.abtest;

import com.google.gson.annotations.SerializedName;

public class ABTestScheme {
    /**
     * Compared with the settings config version to decide whether the cached scheme is current;
     * set to "" here and by buildScheme so it is not null.
     */
    public String configId;
    public String imageGroupNum;
    public int createCenterByLocal;
    public int interInterval;
    public int interStart;
    @Deprecated
    public String guideNewUser;
    @Deprecated
    public int countGuidePic;
    public String adsFree;
    public ShowUpdateBean[] showUpdates;
    public String coloredPic;
    public String newDaily;
    public int retentionDays;
    public int finishedPics;
    public String jigsaw;
    public String tiktok;
    public int completeExit;

    ABTestScheme() {
        configId = "";
        imageGroupNum = "c";
        createCenterByLocal = 1;
        interInterval = 30;
        interStart = 1;
        guideNewUser = "a";
        countGuidePic = 3;
        adsFree = "";
        showUpdates = null;

        coloredPic = "c";
        newDaily = "a";
        retentionDays = 5;
        finishedPics = 10;

        jigsaw = "a";
        tiktok = "a";
        completeExit = 1;
    }

    @Override
    public String toString() {
        return "ABTestScheme{" + ", imageGroupNum2='" + imageGroupNum + '\'' +
                ", createCenterByLocal=" + createCenterByLocal +
                ", interInterval=" + interInterval +
                ", interStart=" + interStart + ", guideNewUser='" + guideNewUser +
                '\'' + ", countGuidePic=" + countGuidePic + ", adsFree='" + adsFree +
                '\'' + ", showupdate='" + showUpdates + '\'' + ", coloredpic='" + coloredPic +
                '\'' + ", jigsaw='" + jigsaw + '\'' + ", tiktok='" + tiktok + '\''
                + '}';
    }

    /**
     * Gson maps the JSON keys channel and showupdate onto these fields when the latestVersion
     * value is parsed as an array.
     */
    public static class ShowUpdateBean {
        @SerializedName("channel")
        public String channel;
        @SerializedName("showupdate")
        public String showUpdate;

        @Override
        public String toString() {
            return "ShowUpdateBean{" +
                    "channel='" + channel + '\'' +
                    ", showUpdate='" + showUpdate + '\'' +
                    '}';
        }
    }
}
