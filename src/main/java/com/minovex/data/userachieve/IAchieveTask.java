/*
 * Read and claim contract for an achievement task, used by AchieveManager for filtering and
 * sorting.
 */
package com.minovex.data.userachieve;

import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.data.userachieve.AchieveEventData.AchieveEvent;

public interface IAchieveTask {
    public String getId();
    /**
     * Fills shown and total with the progress to display.
     */
    public void computeProgress(IntHolder shown, IntHolder total);
    String getAchievementId();
    String getName();
    String getDescribe();
    int getMaxProgress();
    /**
     * AchieveManager treats a task of type 2 as an IPeriodAchieveTask.
     */
    int getType();
    AchieveEvent getEvent();
    boolean isClaimable();
    boolean isClaimed();
    void claim();

    String getReachTime();

    int getHints();

    int getLockImage();

    int getCommonImage();

}
