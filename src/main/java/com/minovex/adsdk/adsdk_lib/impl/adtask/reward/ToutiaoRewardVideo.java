/*
 * Loads and shows one reward video through a TTAdNative created from the app context. The
 * constructor builds the native loader and a RewardVideoAdListener. markRequesting sends an AdSlot
 * for codeId with that listener, and the listener stores the returned TTRewardVideoAd and reports
 * the load. markDirtyForActivity then shows that ad in the given activity. rewardVideoAd is the
 * hand-off between load and show: it is set only by a load accepted while Requesting, and it is
 * cleared by an error or by destroy.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.error.ErrorTextParser;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class ToutiaoRewardVideo extends AdItem {

  TTAdNative adNative = null;
  TTAdNative.RewardVideoAdListener adListener = null;
  /**
   * Null until a load is accepted; showing does nothing while it is null.
   */
  TTRewardVideoAd rewardVideoAd = null;

  String codeId = "";
  long threadId = 0L;
  boolean shown = false;

  public ToutiaoRewardVideo(String id) {
    adNative = TTAdSdk.getAdManager().createAdNative(AdSdkManager.getAppContext());
    codeId = id;
    threadId = Thread.currentThread().getId();
    setListenerEnabled(true);
  }

  private void setListenerEnabled(boolean enabled) {
    if (adNative == null) return;
    if (enabled) {
      adListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int i, String s) {
          if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage((new StringBuilder()).append("warning....")
                    .append(getClassName())
                    .append("[")
                    .append(getTag())
                    .append("] 回调RewardedVideoAdDidFailWithError while state == ADTask_State.E_FAIL")
                    .toString());
          } else {
            ToutiaoRewardVideo.super.setErrorCode(ErrorTextParser.parseErrorText(s));
            ToutiaoRewardVideo.super.onFailed(s, i);
          }
          // Cleared even when a duplicate failure is ignored, so no earlier ad can be shown after
          // an error.
          rewardVideoAd = null;
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
          // An ad delivered outside Requesting is logged and not stored, so it is never shown.
          if (state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage((new StringBuilder()).append("warning....")
                    .append(getClassName())
                    .append("[")
                    .append(getTag())
                    .append("] RewardedVideoAdDidLoad while state != ADTask_State.Requesting")
                    .toString());
            return;
          }
          rewardVideoAd = ttRewardVideoAd;
          ToutiaoRewardVideo.super.onLoaded("");
          Thread.currentThread().getId();
        }

        @Override
        public void onRewardVideoCached() {
        }
      };
    }
  }

  @Override
  public void markRequesting() {
    super.markRequesting();
    if (adNative == null) return;
    // Fixed request settings: a 1080x1920 image size, a reward amount of 1, an empty reward name
    // and a fixed user id.
    AdSlot adSlot = new AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .setRewardName("")
            .setRewardAmount(1)
            .setUserID("minovex_adsdk")
            .setOrientation(1)
            .build();
    adNative.loadRewardVideoAd(adSlot, adListener);
  }

  @Override
  public void markDirtyForActivity(Activity activity) {
    super.markDirtyForActivity(activity);
    // Without a loaded ad, or with a null or destroyed activity, the method returns before
    // onShown, so no show is reported.
    if (rewardVideoAd == null) return;
    if (activity == null || activity.isDestroyed()) {
      if (activity == null) {
        AdLog.logMessage("Toutiao RewardVideo ShowView error for no activity");
      } else {
        AdLog.logMessage("Toutiao RewardVideo ShowView error for activity destoryed!");
      }
      return;
    }
    rewardVideoAd.showRewardVideoAd(activity);
    shown = true;
    super.onShown();
  }

  @Override
  public void onDetached() {
    super.onDetached();
  }

  @Override
  public void destroy() {
    super.destroy();
    setListenerEnabled(false);
    // Dropping the ad after base cleanup makes any later show call return early.
    rewardVideoAd = null;
  }
}
