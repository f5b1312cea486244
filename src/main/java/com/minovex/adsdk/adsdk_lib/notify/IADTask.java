/*
 * Describes a single ad task: its ad platform, its id, its current state and a readable
 * description of that state.
 */
package com.minovex.adsdk.adsdk_lib.notify;

//单个广告任务
public interface IADTask {
    enum ADTask_State {
        None,
        Requesting,
        S_OK,
        E_FAIL,
        Dirty,//已被消耗
        Expire
    }

    ADPlatform GetADPlatform();

    String GetID();

    ADTask_State GetState();

    String GetStateDescribe();
}
