package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * Container whose items are IronSourceRewardTask. GetState also moves the container out of
 * Requesting once its current item reports S_OK.
 */
public class MopubRewardTask extends AdContainer {

    public MopubRewardTask(AdGroup group, ADPlatform platform, String s) {
        super(group, platform, s);
    }

    @Override
    protected AdItem newItem() {
        return new IronSourceRewardTask(adUnitId);
    }

    @Override
    public IADTask.ADTask_State GetState() {
        // The cast assumes every item comes from newItem above.
        IronSourceRewardTask item = (IronSourceRewardTask)getCurrentItem();
        // When there is no current item, the container reports E_FAIL.
        if(item == null)
            return IADTask.ADTask_State.E_FAIL;
        IADTask.ADTask_State state = item.getState();
        // A request that has become ready is promoted to the container's state
        if(state == IADTask.ADTask_State.S_OK && getRawState() == IADTask.ADTask_State.Requesting) {
            setState(state);
            setShownFlag((Integer) item.getTag(), false);
        }
        AdLog.logMessage((new StringBuilder()).append(item.getClassName()).append("\u72b6\u6001\uff1a").append(describeState(state)).toString());
        return state;
    }
}
