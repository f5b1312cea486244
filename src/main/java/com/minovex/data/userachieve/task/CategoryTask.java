/*
 * Single-stage version of the category task: an AchieveProgress tracker counts colored items from
 * matching tag events, and the task becomes claimable once that count reaches the configured
 * period. The tracker's claim period encodes the claimed state, with -1 meaning unclaimed and 0
 * written on claim, so onInit and refresh restore finished from it.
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

/**
 * 分类成就任务
 */
public class CategoryTask extends SingleStageTask {

    AchieveProgress tracker;
    public CategoryTask(String key) {
        super(key);
        tracker = new AchieveProgress(key);
    }

    @Override
    protected boolean parseExtra(JSONObject extra) {
        if (!super.parseExtra(extra)){
            return false;
        }

        String classify = JsonUtils.getString(extra,"classify","");
        String category_name = JsonUtils.getString(extra,"category","");
        String ids = JsonUtils.getString(extra,"category_id","");
        // Read without a default, unlike CategoryPeriodTask, which passes 0.
        int type = JsonUtils.getInt(extra,"unique");
        tracker.setType(type);
        tracker.setFilterTag(classify);
        tracker.setFilters(category_name,ids);
        return true;
    }

    @Override
    public void refresh(JSONObject json) {
        // Stage index 0 and the single period threshold are passed with the response.
        tracker.applyServerResponse(json,0,getPeriod());
        int progress =tracker.getColorCount();
        setFinished(tracker.getClaimPeriod() != -1);
        // advance's result is not used here, so reaching the period on restore does not stamp a
        // reach time.
        advance(progress);
    }

    @Override
    public boolean tryAchieve(AchieveEventData _val, BooleanHolder needSave) {
        if(_val == null || !(_val instanceof TagEventData)){
            return false;
        }

        // isComplete also covers a count already at the period but not yet claimed, so further
        // events stop once the threshold is hit.
        if(isComplete()){
            return false;
        }

        TagEventData val = (TagEventData)_val;
        String category_name = val.category;
        boolean isValid = tracker.matchesFilterTag(category_name);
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
        if (colorCount == 0) {
            return false;
        }

        if (needSave != null) {
            needSave.value = true;
        }

        boolean achieved = false;
        // advance reports true only on crossing the period, e.g. period 10 with the total going
        // from 8 to 12. That alone stamps the reach time, while the colored items are saved on
        // every counted event.
        if(advance(tracker.addColorCount(colorCount))){
            tracker.setExtra( AppUsageTracker.formatTimestamp(0));
            achieved = true;
        }

        saveProgress(val,colored);
        return achieved;
    }


    @Override
    public void onInit() {
        tracker.loadSummary();
        setFinished(tracker.getClaimPeriod() != -1);
        int count =tracker.getColorCount();
        advance(count);
    }


    private void saveProgress(TagEventData val, List<String> colored){
        tracker.saveProgress(val,colored);
    }

    @Override
    public AchieveJson.Data toData(boolean isForServer) {
        return tracker.buildPayload(isForServer);
    }

    @Override
    protected void onClaimed2() {
        // 0 marks claimed; any value other than -1 is read back as finished.
        tracker.setClaimPeriod(0);
        tracker.saveSummary();
    }

    @Override
    public String getReachTime() {
        return tracker.getExtra();
    }

}
