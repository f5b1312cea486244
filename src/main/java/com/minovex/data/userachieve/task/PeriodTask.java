/*
 * Base for tasks with several reward stages, each a progress threshold paired with a reward.
 * Subclasses feed a progress value through setProgress, which maps it to the number of thresholds
 * reached. Claims advance claimedStage one stage at a time and call onStageChanged so subclasses
 * can persist it. Range, progress and text queries compare reachedStage with claimedStage to
 * decide which stage to show and what is claimable. Stage lists come from parseExtra; until they
 * exist, every progress maps to stage 0.
 */
package com.minovex.data.userachieve.task;

import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.data.userachieve.AchieveTask;
import com.minovex.data.userachieve.IPeriodAchieveTask;
import com.minovex.data.userachieve.progress.AchieveFileUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Period Task 模板
 */
public  abstract class PeriodTask extends AchieveTask implements IPeriodAchieveTask {
    /**
     * Number of thresholds reached, from 0 up to the stage count; reachedIndex is one less.
     */
    private int reachedStage = 0;
    /**
     * Thresholds per stage, walked in ascending index order by findStage; rewards holds the
     * matching reward amounts.
     */
    ArrayList<Integer> periods = new ArrayList<>();
    ArrayList<Integer> rewards = new ArrayList<>();
    /**
     * Index of the last claimed stage; -1 means none claimed.
     */
    int claimedStage = -1;
    int progressValue = 0;

    public PeriodTask(String key) {
        super(key);
    }


    /**
     * Out-of-range stages clamp to the first or last stage. The template comes from the parent's
     * getAchievementId, because this class's own override returns an empty string.
     */
    public String stageText(PeriodType type) {
        int stage = stageOf(type);
        if(stage < 0){
            stage = 0;
        }else if(stage >= getStageCount()){
            stage = getStageCount() - 1;
        }
        return formatStage(stage);
    }

    /**
     * 获取该阶段的数据格式化achievement描述
     */
    private String formatStage(int stage) {
        return stage>=0 && stage< getStageCount()
                ?String.format(super.getAchievementId(),getStageValue(stage)):"";
    }

    public String stageDescription(PeriodType type) {
        int stage = stageOf(type);
        if(stage < 0){
            stage = 0;
        }else if(stage >= getStageCount()){
            stage = getStageCount() - 1;
        }
        return String.format(super.getDescribe(),getStageValue(stage));
    }

    /**
     * ToBeClaim gives the first claimable stage, or -1 when none, which callers clamp to 0; any
     * other type gives -1.
     */
    private int stageOf(PeriodType type) {
        int stage = -1;
        if(type == PeriodType.Current){
            stage = currentIndex();
        }else if(type == PeriodType.Reached){
            stage = reachedIndex();
        }else if(type == PeriodType.ToBeClaim){
            IntHolder start = new IntHolder();
            getStageRange(start,null);
            stage = start.value;
        }else if(type == PeriodType.Claimed){
            stage = claimedStage;
        }
        return stage;
    }


    @Override
    public String getAchievementId() {
        return "";
    }


    @Override
    public String getDescribe() {
        return "";
    }

    public int getRewardValue() {
        int stage = currentIndex();
        // Returns the threshold of the current stage from periods, not an entry of rewards;
        // progressText uses it as the denominator.
        Integer reward = periods.get(stage);
        return reward == null ? 0: reward;
    }

    @Override
    public boolean isClaimed() {
        return isClaimedStage(currentIndex());
    }

    /**
     * 展示进度
     */
    public int currentIndex(){
        // Stage index to display: the first unreached stage, capped at the last stage once all are
        // reached.
        if(reachedStage<0){
            return 0;
        }else{
            return Math.min(reachedStage,getStageCount()-1);
        }
    }

    /**
     * 当前达到的阶段
     */
    public int reachedIndex(){
        return reachedStage-1;
    }

    /**
     * 是否领取
     */
    public boolean isClaimedStage(int index){
        return index>=0 && index<=claimedStage;
    }

    /**
     * 可领的阶段范围，返回个数
     * @param start 不可领取返回-1
     * @param end   不可领取返回-1
     */
    @Override
    public int getStageRange(IntHolder start, IntHolder end) {

        // start is claimedStage+1 and end is reachedStage-1; e.g. claimed -1 and reached 2 gives
        // stages 0 to 1, a count of two.
        if(!isClaimable()){
            if(start != null){
                start.value = -1;
            }
            if(end != null){
                end.value = -1;
            }
            return 0;
        }

        int sIdx = claimedStage+1;
        int eIdx = reachedStage-1;
        if(start != null){
            start.value = sIdx;
        }
        if(end != null){
            end.value = eIdx;
        }

        if(sIdx == -1 || eIdx == -1){
            return 0;
        }else{
            return eIdx - sIdx + 1;
        }
    }

    /**
     * 通过完成次数寻找阶段
     * @return 阶段数（从0开始）
     */
    private int findStage(int progress){
        // Counts leading thresholds met, stopping at the first one above progress. With periods
        // 3,7,10, progress 7 gives 2, progress 2 gives 0 and progress 12 gives 3.
        int s= 0;
        int e = periods.size()-1;
        int idx = 0;
        for (int i=s; i<=e;i++) {
            if(progress < periods.get(i)){
                break;
            }
            idx = i+1;
        }
        return idx;
    }

    public boolean isFinishedAll(){
        int stage = getStageCount()-1;
        // && binds tighter than ||: finished means the last stage is claimed, or a positive
        // progress has reached the last threshold.
        return claimedStage>=stage || progressValue>0 && progressValue>=getStageValue(stage);
    }

    /**
     * 设置progress，返回是否阶段发生变化
     */
    protected boolean setProgress(int val){
        // Reports any change, so a lower value that drops a stage also returns true.
        progressValue = val;
        int prg = reachedStage;
        reachedStage = findStage(val);
        return reachedStage != prg;
    }

    public int getStageCount(){
        return periods.size();
    }

    @Override
    public int getClaimedStage() {
        return claimedStage;
    }

    protected void setClaimed(int claim){
        this.claimedStage = claim;
    }

    protected void addStage(int idx, int period ,int reward){
        //写入按照idx顺序
        if(idx < periods.size()){
            periods.set(idx,period);
            rewards.set(idx,reward);
        }else if(idx == periods.size()){
            periods.add(period);
            rewards.add(reward);
        }
    }


    @Override
    public int getMaxProgress() {
        int stage = currentIndex();
        return getStageReward(stage);
    }

    @Override
    public int getStageReward(int stageIndex){
        if(stageIndex>=0 && stageIndex< rewards.size()){
            return rewards.get(stageIndex);
        }
        return 0;
    }

    public int getStageValue(int stageIndex ){
        if(stageIndex>=0 && stageIndex< periods.size()){
            return periods.get(stageIndex);
        }
        return 0;
    }

    @Override
    public void onClaimed() {
        // Each claim moves exactly one stage forward; subclasses persist it in onStageChanged.
        claimedStage++;
        onStageChanged(claimedStage);
    }
    /**
     * 可领取当前阶段段的
     */
    @Override
    protected int getRewardHints() {
        // Reward of the next unclaimed stage when that stage is already reached, else 0.
        if(claimedStage+1 < reachedStage){
            return getStageReward(claimedStage+1);
        }
        return 0;
    }

    @Override
    public boolean isClaimable() {
        // The first test holds while a reached stage lies past claimedStage.
        return claimedStage<reachedStage-1 || claimedStage>getStageCount()-1;
    }

    @Override
    protected boolean parseExtra(JSONObject extra) {
        String strPeriods = JsonUtils.getString(extra,"periods","");
        // An empty periods or rewards string, or lists of different lengths, rejects the config
        // before any stage is written; unparsable entries become 0. E.g. "3,7,10" with "5,10,20"
        // makes three stages.
        if(strPeriods.equals("")){
            return false;
        }
        String strRewards = JsonUtils.getString(extra,"rewards","");
        if(strRewards.equals("")){
            return false;
        }
        String[] sPeriods = strPeriods.split(",");
        String[] sRewards = strRewards.split(",");
        int count = sPeriods.length;
        if(count != sRewards.length){
            return false;
        }
        for (int i=0; i<count; i++) {
            int period = AchieveFileUtil.parseIntOrDefault(sPeriods[i],0);
            int reward = AchieveFileUtil.parseIntOrDefault(sRewards[i],0);
            addStage(i,period,reward);
        }
        return true;
    }

    /**
     * 当前阶段进度
     */
    @Override
    public void computeProgress(IntHolder outProgress, IntHolder outMax) {
        // Take periods 3,7,10 and progress 5. With nothing claimed it shows 5 of 3, since stage 0
        // is claimable. After that claim nothing is claimable, so max becomes the next threshold
        // and it shows 5 of 7. Once everything is finished, progress is pinned to the last
        // threshold.
        boolean maxProgress = isFinishedAll();
        int progress = maxProgress?getStageValue(getStageCount()-1):Math.max(progressValue,0);
        IntHolder start = new IntHolder();
        int max;
        if(getStageRange(start,null) == 0){
            //没有可领取的阶段
            int end = getStageCount()-1;
            max = claimedStage>=end?getStageValue(end):getStageValue(Math.max(reachedStage,0));
        }else{
            max = getStageValue(start.value);
        }

        if(outProgress != null){
            outProgress.value = progress;
        }
        if(outMax != null){
            outMax.value = max;
        }

    }

    protected void onStageChanged(int newStage){

    }


    private String progressText(){
        int progress = Math.max(progressValue,0);
        // The denominator is at least 1 and progress is capped to it.
        int max = Math.max(getRewardValue(),1);
        if(progress>max){
            progress = max;
        }
        return progress+"/"+max;
    }

    @Override
    public String toDebugString() {
        return super.toDebugString()+"\n阶段数: "+getStageCount()+", 当前: "+currentIndex()+
                "\n实际进度: "+progressText()+"\n已领取阶段: "+getClaimedStage();
    }
}
