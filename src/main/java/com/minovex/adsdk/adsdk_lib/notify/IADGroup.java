/*
 * Describes a group of ad tasks requested in order: its id, its request state and a readable
 * description of that state.
 */
package com.minovex.adsdk.adsdk_lib.notify;

//按顺序请求的一组广告任务
public interface IADGroup {
    enum ADGroup_Status {
        None,
        Requesting,
        S_OK,//请求成功(最优)
        S_FALSE,//请求成功(非最优)
        E_FAIL
    }

    String GetID();

    ADGroup_Status GetState();

    String GetStateDescribe();
}
