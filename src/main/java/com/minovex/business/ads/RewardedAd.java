package com.minovex.business.ads;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * Rewarded placement. At each close rewardListener tells whether the reward event came before it.
 */
public class RewardedAd extends BaseAd {
    public interface RewardCallback {
        void action(String platform, Boolean rewarded);
    }

    public RewardCallback rewardListener;
    private boolean rewarded;

    public RewardedAd(String adId) {
        super(adId);
    }

    public boolean isReady() {
        return isReady(true);
    }

    public boolean showIfReady(boolean allowExpired) {
        return isReady(allowExpired);
    }

    public boolean showAd(Activity activity) {
        IADGroupSet set = getGroupSet();
        if (set == null || !set.IsCanShowAD()) {
            return false;
        }
        set.ShowAD(activity);
        return set.IsShowing();
    }

    /** Starts loading; autoDisplay shows the ad as soon as it is loaded. */
    public void setLoading(boolean autoDisplay) {
        IADGroupSet set = getGroupSet();
        if (set != null) {
            set.SetAutoDisplay(autoDisplay);
            set.StartRequest();
        }
    }

    public static void closeRewarded(String adId) {
        close(adId);
    }

    /** The platform name of the placement's task with this id, else the id itself. */
    public static String getPlatform(String adId, String taskId) {
        IADGroupSet set = AdSdkManager.getInstance().getAdGroupSet(adId);
        IADTask task = set == null ? null : set.GetADTaskByTaskID(taskId);
        return task == null ? taskId : ADConfigUtils.GetADPlatformString(task.GetADPlatform());
    }

    @Override
    protected void onAdShow(String taskId) {
        // A reward counts only for the show it comes in.
        rewarded = false;
        super.onAdShow(taskId);
    }

    @Override
    protected void onAdReward(String taskId) {
        rewarded = true;
    }

    @Override
    protected void onAdClose(String taskId) {
        super.onAdClose(taskId);
        boolean granted = rewarded;
        rewarded = false;
        if (rewardListener != null) {
            rewardListener.action(taskId, granted);
        }
    }
}
