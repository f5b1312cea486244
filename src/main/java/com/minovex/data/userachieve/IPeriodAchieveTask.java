/*
 * Contract for a staged achievement; AchieveManager counts a type-2 task as getStageRange(null,
 * null) completions and reports the stage text for the Reached stage.
 */
package com.minovex.data.userachieve;

import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;

public interface IPeriodAchieveTask extends IAchieveTask {
    public static enum PeriodType{
        /** 当前正在完成的一项成就 */
        Current,
        Reached,
        /** 已完成但未领取的一项成就 */
        ToBeClaim,
        /** 已完成并领取的一项成就 */
        Claimed
    }

    int getStageReward(int stage);

    /**
     * 获取当前阶段范围
     * @return 当前阶段指针
     */
    int getStageRange(IntHolder begin, IntHolder end);

    int getClaimedStage();
}
