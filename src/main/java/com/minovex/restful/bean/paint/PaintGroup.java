/*
 * Gson model of a group of paint data returned inside PaintGroupResp: install timestamp, group
 * number, hint count, bonus ids, work items and claimed bonuses. PaintGroupRequest sends the same
 * keys with request-side item types.
 */
package com.minovex.restful.bean.paint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;

public class PaintGroup {

    /**
     * install time stamp;
     */
    @SerializedName("installedTimestamp")
    private long installedTimestamp;

    @SerializedName("groupNumber")
    private String groupNumber;

    /**
     * hint count
     */
    @SerializedName("hint")
    private int hint;

    /**
     * Array fields stay null when their keys are absent, so bonusIds, works and bonuses each need
     * a null check.
     */
    @SerializedName("bonusIdList")
    private String[] bonusIds;

    @SerializedName("work")
    private WorkItem[] works;

    @SerializedName("bonus")
    private PaintClaim[] bonuses;

    @Expose
    private JSONArray extras;

    public long getInstalledTimestamp() {
        return installedTimestamp;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public int getHint() {
        return hint;
    }

    public WorkItem[] getWorks() {
        return works;
    }

    public JSONArray getExtras() {
        return extras;
    }

    public void setExtras(JSONArray extras) {
        this.extras = extras;
    }

    public String[] getBonusIds() {
        return bonusIds;
    }

    public PaintClaim[] getBonuses() {
        return bonuses;
    }
}
