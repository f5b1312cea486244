/*
 * Staged task whose progress is the colored-item count kept by an AchieveProgress tracker.
 * Configuration adds a filter tag, category filters and a type to the stage list. Tag events that
 * pass both filters and yield new colored items raise the count, and the tracker persists the
 * items, summary, claimed stage and reach time. refresh and onInit both rebuild the claimed stage
 * and progress from the tracker.
 */
package com.minovex.data.userachieve.task;

import com.minovex.adsdk.adsdk_lib.impl.util.BooleanHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.event.TagEventData;
import com.minovex.data.userachieve.progress.AchieveJson;
import com.minovex.data.userachieve.progress.AchieveProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CategoryPeriodTask extends PeriodTask {
    /**
     * Holds count, claimed stage, reach time and filters; this class only maps them onto
     * PeriodTask stages.
     */
    AchieveProgress tracker;

    public CategoryPeriodTask(String id) {
        super(id);
        tracker = new AchieveProgress(id);
    }

    @Override
    protected boolean parseExtra(JSONObject extra) {
        if (!super.parseExtra(extra)){
            return false;
        }

        String classify = JsonUtils.getString(extra,"classify","");
        String category_name = JsonUtils.getString(extra,"category","");
        String ids = JsonUtils.getString(extra,"category_id","");
        // unique defaults to 0 when absent.
        int type = JsonUtils.getInt(extra,"unique",0);
        tracker.setType(type);
        tracker.setFilterTag(classify);
        tracker.setFilters(category_name,ids);
        return true;
    }

    @Override
    public void refresh(JSONObject json) {
        // The last stage index and its threshold are passed along with the response.
        tracker.applyServerResponse(json,getStageCount()-1,getStageValue(getStageCount() - 1));
        int progress =tracker.getColorCount();
        setClaimed(tracker.getClaimPeriod());
        setProgress(progress);
    }

    @Override
    protected void onAttach() {
        super.onAttach();
    }

    @Override
    public boolean tryAchieve(AchieveEventData _val, BooleanHolder needSave) {
        if(_val == null  || !(_val instanceof TagEventData)){
            return false;
        }

        // Once every stage is claimed or the last threshold is reached, events are ignored and
        // needSave stays untouched.
        if(isFinishedAll()){
            return false;
        }

        TagEventData val = (TagEventData)_val;
        boolean isValid = tracker.matchesFilterTag(val.category);
        if(!isValid){
            return false;
        }



        List<String> tagIds = val.tagIds;
        isValid = tracker.matchesFilterCategory(tagIds);
        if(!isValid) {
            return false;
        }

        ArrayList<String> colored = new ArrayList<>();
        int colorCount = tracker.collectColored(val, colored);
        // No newly colored items means no save and no progress change.
        if (colorCount == 0) {
            return false;
        }

        if (needSave != null) {
            needSave.value = true;
        }

        boolean achieved = false;
        // The value addColorCount returns becomes the progress. Only a stage change stamps the
        // reach time, while the colored items are saved either way.
        if(setProgress(tracker.addColorCount(colorCount))){
            tracker.setExtra( AppUsageTracker.formatTimestamp(0));
            achieved = true;
        }

        saveProgress(val,colored);
        return achieved;
    }


    @Override
    public void onInit() {
        tracker.loadSummary();
        setClaimed(tracker.getClaimPeriod());
        setProgress(tracker.getColorCount());
    }


    private void saveProgress(TagEventData val, List<String> colored){
        tracker.saveProgress(val,colored);
    }

    @Override
    public AchieveJson.Data toData(boolean isForServer) {
        return tracker.buildPayload(isForServer);
    }

    @Override
    protected void onStageChanged(int newStage) {
        // Keeps the tracker's claimed stage in step with PeriodTask and writes it to the summary.
        tracker.setClaimPeriod(newStage);
        tracker.saveSummary();
    }

    @Override
    public String getReachTime() {
        return tracker.getExtra();
    }
}
