/*
 * Base for tasks with one threshold and one reward. Subclasses report raw progress through
 * advance, which says when the threshold is first crossed. onClaimed marks the task finished and
 * calls onClaimed2 so subclasses can persist the claim. parseExtra reads a single integer each for
 * threshold and reward.
 */
package com.minovex.data.userachieve.task;

import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtils;
import com.minovex.data.userachieve.AchieveTask;
import com.minovex.data.userachieve.progress.AchieveFileUtil;

import org.json.JSONObject;

public abstract  class SingleStageTask extends AchieveTask {

    protected int reward = 0;//奖励
    protected int period = 0;//完成进度

    boolean finished = false;//是否领完奖
    /**
     * Holds the raw progress count, not a stage index.
     */
    int stage = 0;//完成阶段

    public SingleStageTask(String id){
        super(id);
    }

    @Override
    public boolean isClaimed() {
        return finished;
    }

    @Override
    public boolean isClaimable() {
        return !finished && stage>=period;
    }

    protected boolean advance(int count){
        int prg = stage;
        stage = count;
        // True only on crossing from below period to at or above it; with period 10, going from 8
        // to 12 is true and from 12 to 15 is false.
        return prg < period && stage>=period;
    }


    @Override
    public void onClaimed() {
        finished = true;
        onClaimed2();
    }

    protected  void onClaimed2(){

    }

    @Override
    protected int getRewardHints() {
        return getMaxProgress();
    }

    protected void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    protected boolean parseExtra(JSONObject extra) {
        String rewards = JsonUtils.getString(extra,"rewards","");
        if(rewards.equals("")){
            return false;
        }
        String periods = JsonUtils.getString(extra,"periods","");
        if(periods.equals("")){
            return false;
        }
        // Each value is one integer; unparsable text gives 0.
        period = AchieveFileUtil.parseIntOrDefault(periods,0);
        reward = AchieveFileUtil.parseIntOrDefault(rewards,0);
        return true;
    }

    @Override
    public int getMaxProgress() {
        return getReward();
    }

    protected int getReward() {
        return reward;
    }

    protected int getPeriod(){
        return period;
    }

    @Override
    public void computeProgress(IntHolder outProgress, IntHolder outMax) {
        int progress = Math.max(stage, 0);
        // Progress is clamped between 0 and the threshold, with the threshold taken as at least 1.
        int max = Math.max(period,1);
        if(progress>max){
            progress = max;
        }
        if(outProgress != null){
            outProgress.value = progress;
        }
        if(outMax != null){
            outMax.value = max;
        }
    }

    public boolean isComplete(){
        // The stage>0 test keeps a zero count from counting as complete when period is 0.
        return finished || stage>0 && stage>=period;
    }


}
