/*
 * Callbacks a group set sends: the end of a request with its outcome, and show, click, close and
 * reward events, each naming an ad task.
 */
package com.minovex.adsdk.adsdk_lib.notify;

//一组广告的回调, taskId 为触发事件的广告任务
public interface IADGroupSetNotify {
    void onRequestFinish(IADGroupSet set, boolean ok);

    void onAdShow(IADGroupSet set, String taskId);

    void onAdClick(IADGroupSet set, String taskId);

    void onAdClose(IADGroupSet set, String taskId);

    void onAdReward(IADGroupSet set, String taskId, Object reward, String rewardType);
}
