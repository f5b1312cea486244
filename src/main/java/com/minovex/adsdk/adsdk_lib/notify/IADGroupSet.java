package com.minovex.adsdk.adsdk_lib.notify;

import android.app.Activity;
import android.view.ViewGroup;

//一组广告
public interface IADGroupSet {

    //设置回调
    void SetNotify(IADGroupSetNotify notify);

    //设置自动重试
    void SetAutoRetryWhenFailed(Boolean frush);

    /**
     * These getters return Boolean, not boolean. Unboxing a null result into boolean throws
     * NullPointerException.
     */
    Boolean IsAutoRetryWhenFailed();

    //设置自动消耗后自动请求
    void SetAutoRequestWhenConsume(Boolean work);

    Boolean IsAutoRequestWhenConsume();

    //设置自动展示
    void SetAutoDisplay(Boolean autoDisplay);

    Boolean IsAutoDisplay();

    //设置允许用户关闭
    void SetAllowUserCloseAD(boolean allowUserCloseAD);

    IADTask GetADTaskByTaskID(String uid);

    //开始请求
    void StartRequest();

    //关闭
    void CloseAD();

    //刷新
    void RefreshAD();

    //清空
    void Clear();

    /**
     * 展示这组广告
     *
     * @param curViewGroup 显示广告的容器
     */
    void ShowAD(ViewGroup curViewGroup);

    //perform ShowAD use the Activity
    void ShowAD(Activity curActivity);

    Boolean IsRequestFinish();

    Boolean IsShowing();
    Boolean IsCanShowAD();

}
