/*
 * Holds one snapshot of the current pack's progress, built by loadProgress. It carries one slot
 * per level in level-list order, the saved record count, the completed flag, and timing and
 * display fields. startTime and durationMillis are both in milliseconds, so the pack ends at their
 * sum. countFinishedSlots reads the slots array directly.
 */
package com.minovex.data.jigsaw;

import com.minovex.restful.bean.pack.PackReward;

public class PackDetail {
    private PackSlot[] slots;
    /**
     * The saved record count of counted images, not the number of finished slots;
     * countFinishedSlots computes that.
     */
    private int finishedCount;
    private boolean completed;
    /**
     * loadProgress puts the pack id here.
     */
    private String finalPic;
    private String name;
    private long startTime;
    private long durationMillis;
    private String bannerUrl;
    private String layout;

    private PackReward reward;


    public String getFinalPic() {
        return finalPic;
    }

    public void setFinalPic(String finalPic) {
        this.finalPic = finalPic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public PackReward getReward() {
        return reward;
    }

    public void setReward(PackReward reward) {
        this.reward = reward;
    }

    public PackSlot[] getSlots() {
        return slots;
    }

    public void setSlots(PackSlot[] slots) {
        this.slots = slots;
    }

    public void setFinishedCount(int finishedCount) {
        this.finishedCount = finishedCount;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCompleted() {
        return completed;
    }
}
