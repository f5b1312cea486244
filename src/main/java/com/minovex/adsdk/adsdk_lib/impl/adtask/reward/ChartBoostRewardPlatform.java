/*
 * Supplies Chartboost rewarded ads by reusing the Chartboost interstitial task with its ad type
 * switched to Reward. The inner task reports a reward, with no reward item and an empty name,
 * whenever the base task calls onAdLoadedNotify.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.adplatform.chartboost.ChartBoostAD;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.ChartboostTask.ChartboostInterstitialTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class ChartBoostRewardPlatform extends AdContainer {

    public ChartBoostRewardPlatform(AdGroup group, ADPlatform adPlatform, String adUnitId) {
        super(group, adPlatform, adUnitId);
    }

    @Override
    protected AdItem newItem() {
        return new ChartBoostRewardTask(adUnitId);
    }

    class ChartBoostRewardTask extends ChartboostInterstitialTask {

        public ChartBoostRewardTask(String adUnitId) {
            super(adUnitId);
            // The type is changed to Reward right after the base constructor returns, before the
            // task is handed to the container.
            chartBoostAd.setAdType(ChartBoostAD.ChartBoost_ADType.Reward);
        }

        @Override
        protected void onAdLoadedNotify() {
            Thread.currentThread().getId();
            // The reward carries no item and an empty name, because this path has no reward data
            // to pass.
            super.onRewarded2(null, "");
        }

    }
}
