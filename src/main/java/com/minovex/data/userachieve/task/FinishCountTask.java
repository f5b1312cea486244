/*
 * Staged task counting how many times tryAchieve is called, one per call, whatever the event. The
 * total, claimed stage and reach time are kept in a three-row summary that onInit reads. It is
 * rewritten after each counted call, each stage change and each server refresh that carries data.
 * toData sends only the total.
 */
package com.minovex.data.userachieve.task;

import com.minovex.adsdk.adsdk_lib.impl.util.BooleanHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.progress.AchieveFileUtil;
import com.minovex.data.userachieve.progress.AchieveJson;
import com.minovex.data.userachieve.progress.LineTable;

import java.io.File;

import org.json.JSONObject;

public class FinishCountTask extends PeriodTask {

    int finishCount = 0;
    String claimTime="";

    public FinishCountTask(String key) {
        super(key);
    }

    @Override
    public boolean tryAchieve(AchieveEventData _val, BooleanHolder needSave) {
        // There is no type check: any event, including null, counts once unless all stages are
        // finished.
        if(isFinishedAll()){
            return false;
        }
        if(needSave!= null){
            needSave.value = true;
        }

        boolean achieved = false;
        if(setProgress(addFinishCount(1))){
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
        // The summary is read and written through getUserFile, with the write call passing true.
        File file = AchieveFileUtil.getUserFile(getId(), "summary", true);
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
    public void refresh(JSONObject json) {
        //看是否已领奖
        setClaimed(JsonUtils.getInt(json,"claim_period",-1));

        JSONObject child = json.optJSONObject("data");
        if(child == null){
            return;
        }

        // The server's finish_cnt replaces the local total, 0 when absent. A missing data object
        // returns earlier, leaving the claimed stage unsaved until the next write.
        finishCount = JsonUtils.getInt(child,"finish_cnt",0);
        setProgress(finishCount);

        writeSummary();
    }

    @Override
    public AchieveJson.Data toData(boolean isForServer) {
        AchieveJson.Data data = new AchieveJson.Data();
        data.add("finish_cnt",finishCount);
        return data;
    }

    @Override
    protected void onStageChanged(int newStage) {
        writeSummary();
    }
}
