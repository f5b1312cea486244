/*
 * Supplies AdColony rewarded ads to the container by reusing the AdColony interstitial task with
 * reward-specific changes. newItem builds each task and keeps the newest one in a field. isExpired
 * asks that task whether its loaded ad has expired before falling back to the container's own
 * rule.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyRewardListener;
import com.minovex.adsdk.adsdk_lib.impl.AdGroup;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdContainer;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.AdColonyTask.AdColonyInterstitialTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class AdColonyRewardPlatform extends AdContainer {

    public AdColonyRewardPlatform(AdGroup group, ADPlatform adPlatform, String adUnitId) {
        super(group, adPlatform, adUnitId);
    }

    @Override
    protected AdItem newItem() {
        task = new AdColonyRewardTask(adUnitId);
        return task;
    }

    /**
     * Holds only the most recently created task. It is null until newItem first runs, and in that
     * case isExpired defers to the base check.
     */
    private AdColonyRewardTask task;

    @Override
    protected boolean isExpired() {
        if(task!= null && task.hasExpiredAd()){
            return true;
        }

        return super.isExpired();
    }

    public class AdColonyRewardTask extends AdColonyInterstitialTask{

        public AdColonyRewardTask(String adUnitId) {
            super(adUnitId);
        }

        @Override
        protected void onAdClosed(){
            // After a close, the ad options are rebuilt with both the confirmation dialog and the
            // results dialog turned off, so the next show uses that setting.
            adOptions = new AdColonyAdOptions().enableConfirmationDialog(false)
                    .enableResultsDialog(false);
        }

        @Override
        protected void createListener(){
            // The base listener setup runs first and the AdColony reward listener is replaced
            // afterwards, so the empty handler from removeRewardListener is the one left
            // installed.
            super.createListener();
            removeRewardListener();
        }

        @Override
        protected void removeRewardListener() {
            // AdColony keeps one process-wide reward listener. This installs an anonymous listener
            // that overrides no methods.
            AdColony.setRewardListener(new AdColonyRewardListener() {
            });
        }
    }
}
