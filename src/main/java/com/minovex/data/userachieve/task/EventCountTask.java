/*
 * Staged task whose progress is the sum of counts carried by CountEventData events. The total,
 * claimed stage and reach time live in a three-row summary that onInit reads. writeSummary
 * rewrites it after each event, stage change or server refresh that carries data. toData sends
 * only the total.
 */
package com.minovex.data.userachieve.task;

import com.minovex.adsdk.adsdk_lib.impl.util.BooleanHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.event.CountEventData;
import com.minovex.data.userachieve.progress.AchieveFileUtil;
import com.minovex.data.userachieve.progress.AchieveJson;
import com.minovex.data.userachieve.progress.LineTable;

import java.io.File;

import org.json.JSONObject;

public class EventCountTask extends PeriodTask {

    int finishCount = 0;
    String claimTime="";

    public EventCountTask(String key) {
        super(key);
    }

    @Override
    public boolean tryAchieve(AchieveEventData _val, BooleanHolder needSave) {

        if(_val == null || !(_val instanceof CountEventData)){
            return false;
        }

        if(isFinishedAll()){
            return false;
        }
        // needSave is set before the count is applied, for every accepted event.
        if(needSave!= null){
            needSave.value = true;
        }

        CountEventData val = (CountEventData)_val;
        boolean achieved = false;
        // A negative count lowers the total, and a lower total can move the stage back, which
        // setProgress also reports as a change.
        if(setProgress(addFinishCount(val.count))){
            claimTime = AppUsageTracker.formatTimestamp(0)+"";
            achieved = true;
        }
        writeSummary();
        return achieved;
    }

    @Override
    public void onInit() {
        File file = AchieveFileUtil.getUserFile(getId(), "summary", false);
        LineTable table = new LineTable();
        table.load(file);
        finishCount = table.getInt(0,0);
        setClaimed(table.getInt(1,-1));
        claimTime = table.getString(2,"");
        setProgress(finishCount);
    }

    /**
     * 累加完成次数，返回新的次数
     */
    private int addFinishCount(int update){
        finishCount+=update;
        return finishCount;
    }

    private void writeSummary() {
        File file = AchieveFileUtil.getAchieveFile(null, getId(), "summary", true);
        if (file == null) {
            return;
        }
        String text = summaryText();
        AchieveFileUtil.writeText(file.getAbsolutePath(), text, false);
    }

    private String summaryText(){
        return finishCount+"\n"+
                getClaimedStage()+"\n"+claimTime;
    }

    @Override
    protected void onStageChanged(int newStage) {
        writeSummary();
    }

    @Override
    public AchieveJson.Data toData(boolean isForServer) {
        AchieveJson.Data data = new AchieveJson.Data();
        data.add("finish_cnt",finishCount);
        return data;
    }

    @Override
    public void refresh(JSONObject json) {
        //看是否已领奖
        setClaimed(JsonUtils.getInt(json,"claim_period",-1));

        JSONObject child = json.optJSONObject("data");
        // Without a data object, the claimed stage is updated in memory only; the local total and
        // the summary are left as they are.
        if(child == null){
            return;
        }
        // The server total replaces the local one, defaulting to 0 when absent.
        finishCount = JsonUtils.getInt(child,"finish_cnt",0);
        setProgress(finishCount);
        writeSummary();
    }
}
