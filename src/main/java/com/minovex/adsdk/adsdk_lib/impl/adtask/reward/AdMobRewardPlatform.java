/*
 * Creates AdMob rewarded-video tasks for the container and fits the container to AdMob's single
 * shared rewarded ad. The container holds one slot. Each task gets the config manager, its ad unit
 * and an optional test-device id. A group status change to S_FALSE knocks a task in S_OK back to
 * None, so it is requested again rather than kept as loaded.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.AdSdkConfig;
import com.minovex.adsdk.adsdk_lib.impl.AdConfigManager;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class AdMobRewardPlatform extends AdContainer {

    public AdMobRewardPlatform(AdGroup group, ADPlatform adPlatform, String adUnitId) {
        super(group, adPlatform, adUnitId);
        // 单实例的广告, 槽位只有1个
        this.slotCount = 1;
    }

    @Override
    protected AdItem newItem() {

        AdConfigManager configManager = getHost().getGroupSet().getConfigManager();
        // 使用admob插件的综合设置测试设备id
        String deviceId = AdSdkConfig.isEnabled()?
                "" : configManager.getAdapter(ADPlatform.AdMob,true).getSdkVersion();
        // When AdSdkConfig.isEnabled() is true the id is empty, and AdMobRewardTask then adds no
        // test device to its requests.
        return new AdMobRewardTask(configManager,adUnitId,deviceId);
    }

    @Override
    protected void loadAdImpl() {
        super.loadAdImpl();
    }

    @Override
    public void onGroupStatusChanged(IADGroup.ADGroup_Status status) {
        super.onGroupStatusChanged(status);

        // The reset happens only for S_FALSE combined with a task already in S_OK. Every other
        // combination is left as the base handling set it.
        if (status == IADGroup.ADGroup_Status.S_FALSE && this.GetState() == IADTask.ADTask_State.S_OK) {
            AdLog.logMessage(getTaskKey() + " 由于AdMob Reward视频的单例性质, 重置状态S_OK-->None");
            this.setState(IADTask.ADTask_State.None);
        }
    }
}
