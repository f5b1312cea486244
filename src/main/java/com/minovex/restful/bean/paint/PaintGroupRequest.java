/*
 * Outgoing Gson body mirroring PaintGroup's keys. Work entries are WorkItemRequest and bonus
 * entries are BonusItem, and both refer to paints by id.
 */
package com.minovex.restful.bean.paint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;

public class PaintGroupRequest {
    /**
     * The boxed Long and Integer stay null until their setters run. Gson skips null fields unless
     * configured to serialize nulls, so unset values are left out of the body. For example, never
     * calling setHint omits the hint key.
     */
    @SerializedName("installedTimestamp")
    private Long installedTimestamp;

    @SerializedName("groupNumber")
    private String groupNumber;

    @SerializedName("hint")
    private Integer hint;

    @SerializedName("work")
    private WorkItemRequest[] works;

    @Expose
    private JSONArray extras;

    @SerializedName("bonusIdList")
    private String[] bonusIds;

    @SerializedName("bonus")
    private BonusItem[] bonuses;

    public void setInstalledTimestamp(long installedTimestamp) {
        this.installedTimestamp = installedTimestamp;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setHint(int hint) {
        this.hint = hint;
    }

    public void setWorks(WorkItemRequest[] works) {
        this.works = works;
    }

    public JSONArray getExtras() {
        return extras;
    }

    public void setExtras(JSONArray extras) {
        this.extras = extras;
    }

    public void setBonusIds(String[] bonusIds) {
        this.bonusIds = bonusIds;
    }

    public void setBonuses(BonusItem[] bonuses) {
        this.bonuses = bonuses;
    }
}
