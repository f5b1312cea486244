/*
 * Counts distinct activation days as progress through staged rewards. onInit restores the count,
 * claimed stage, reach time and last activation time from a line-based summary, then asks for
 * server time. checkAchieve adds one only when that time falls on a different day from the stored
 * activation, saves, and reports whether a stage was newly reached. refresh adopts the server's
 * claimed stage, count and last activation time, then re-runs the same check without sending
 * notifications. Events passed to tryAchieve never count.
 */
package com.minovex.data.userachieve.task;

import com.minovex.adsdk.adsdk_lib.impl.util.BooleanHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.data.userachieve.progress.AchieveFileUtil;
import com.minovex.data.userachieve.progress.AchieveJson;
import com.minovex.data.userachieve.progress.LineTable;

import java.io.File;

import org.json.JSONObject;

public class ActivateTask extends PeriodTask {

    /**
     * Number of counted activation days; it is fed to setProgress as the progress value.
     */
    int finishCount = 0;
    /**
     * Set when a stage is newly reached; getReachTime returns it.
     */
    String claimTime="";
    /**
     * Formatted time of the latest check, or empty; only a 14-character value is compared or sent
     * to the server.
     */
    String lastActivateTime="";

    public ActivateTask(String key) {
        super(key);
    }

    @Override
    public void onInit() {
        File file = AchieveFileUtil.getUserFile(getId(), "summary", false);
        LineTable table = new LineTable();
        table.load(file);
        // Rows 0 to 3 of the summary hold count, claimed stage, claim time and last activation, in
        // the order summaryText writes them; missing rows give the defaults 0, -1 and empty.
        finishCount = table.getInt(0,0);
        setClaimed(table.getInt(1,-1));
        claimTime =table.getString(2,"");
        lastActivateTime =table.getString(3,"");
        setProgress(finishCount);
        notifyReward(true);
    }

    /**
     * With refresh false, the local count and summary still update but no reached or progress
     * notice goes out; a failed server-time request changes nothing.
     */
    private void notifyReward(final boolean refresh){
        AppUsageTracker.requestServerTime(new AppUsageTracker.ServerTimeCallback() {
            @Override
            public void onServerTime(boolean success, long timestamp) {
                if(success){
                    BooleanHolder needServer = new BooleanHolder();
                    boolean notify = checkAchieve(timestamp, needServer);
                    if(notify && refresh){
                        AchieveManager.getInstance().notifyReached(ActivateTask.this,true);
                    }
                    if(needServer.value && refresh){
                        AchieveManager.getInstance().notifyProgress(ActivateTask.this,true);
                    }
                }
            }
        });
    }

    private boolean checkAchieve(long currentTime, BooleanHolder notifyServer){
        boolean canAchieve = true;
        // Only the first eight characters are compared, per the same-day rule: a second check on
        // the same day keeps the count but still moves lastActivateTime forward and rewrites the
        // summary.
        if(lastActivateTime.length() == 14){
            String date = AppUsageTracker.formatTimestamp(currentTime);
            if(date.length() == 14 && date.substring(0,8).equals(lastActivateTime.substring(0,8))){
                //相同天不累计
                canAchieve = false;
            }
        }
        boolean achieved = false;
        if(canAchieve){
            finishCount++;
        }
        // setProgress runs even when nothing was added, so a count restored by refresh still
        // updates the stage; only a stage change here stamps claimTime.
        if (setProgress(finishCount)) {
            claimTime = AppUsageTracker.formatTimestamp(0);
            achieved= true;
        }
        lastActivateTime = AppUsageTracker.formatTimestamp(currentTime);
        writeSummary();
        if(notifyServer != null) {
            // Tells the caller a day was counted, so the server should receive the new progress.
            notifyServer.value = canAchieve;
        }
        return achieved;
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
                getClaimedStage()+"\n"+claimTime+"\n"+
                lastActivateTime;
    }

    @Override
    public void refresh(JSONObject json) {

        //看是否已领奖
        setClaimed(com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils.getInt(json,"claim_period",-1));

        // A missing finish_cnt defaults to 1 and a zero is raised to 1, e.g. 0 becomes 1, so a
        // server count of zero is never adopted.
        finishCount = JsonUtils.getInt(json,"finish_cnt",1);
        if(finishCount == 0){
            finishCount = 1;
        }
        if(setProgress(finishCount)){
            claimTime = AppUsageTracker.formatTimestamp(0);
        }

        writeSummary();

        JSONObject child = json.optJSONObject("data");
        if(child == null){
            notifyReward(false);
            return;
        }

        String strTime = JsonUtils.getString(child,"last_activate_time","");
        // The server sends seconds, possibly with a fraction. The fraction is cut, and only a
        // 10-digit whole-second value is converted to milliseconds and formatted; anything else,
        // including a parse failure, leaves lastActivateTime as it was.
        if(strTime.length() > 0){
            //秒 -> 毫秒
            int idx = strTime.indexOf(".");
            if(idx > 0){
                strTime = strTime.substring(0,idx);
            }
            try {
                if(strTime.length() == 10){
                    lastActivateTime = AppUsageTracker.formatTimestamp(Long.parseLong(strTime)*1000);
                    writeSummary();
                    notifyReward(false);
                }
            }catch (Exception e){
                //错误时间，不处理
            }
        }
    }

    @Override
    public AchieveJson.Data toData(boolean isForServer) {
        AchieveJson.Data data = new AchieveJson.Data();
        data.add("finish_cnt",finishCount);
        // The stored time goes back out as whole seconds, the unit refresh reads; without a
        // 14-character time an empty string is sent.
        if(lastActivateTime.length() == 14){
            long timestamp = AppUsageTracker.parseTimestamp(lastActivateTime,false);
            //秒存储
            data.add("last_activate_time",""+(timestamp/1000));
        }else{
            data.add("last_activate_time","");
        }
        return data;
    }

    @Override
    protected void onStageChanged(int newStage) {
        // Persists the new claimed stage, which is the second row of the summary.
        writeSummary();
    }

    @Override
    public boolean tryAchieve(AchieveEventData _val, BooleanHolder needSave) {
        // Always false: this task advances only through the server-time check.
        return false;
    }

    @Override
    public String getReachTime() {
        return claimTime;
    }
}
