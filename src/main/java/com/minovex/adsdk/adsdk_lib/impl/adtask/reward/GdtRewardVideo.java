/*
 * Drives one RewardVideoAD as an AdItem. markRequesting loads it, markDirtyForActivity shows it
 * and reports the show at once, and a RewardVideoADListener turns load, reward, click, close and
 * error events into the matching AdItem calls. The ad object is built with the app context, app id
 * and placement id and keeps the listener it was given. The item therefore marks a listener as
 * current by storing it in the listener field. destroy clears that field and the ad, so any later
 * callback finds it is no longer current and returns.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.error.ErrorTextParser;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

class GdtRewardVideo extends AdItem{

  RewardVideoAD rewardVideoAd = null;
  long threadId = 0L;
  /**
   * The listener that is currently allowed to report; null once destroyed.
   */
  RewardVideoADListener listener = null;

  public GdtRewardVideo(String appId, String placementId) {
    // The listener has to exist before the ad object is created with it
    setListenerEnabled(true);
    rewardVideoAd = new RewardVideoAD(AdSdkManager.getAppContext(), appId, placementId, listener);
    threadId = Thread.currentThread().getId();
  }

  private void setListenerEnabled(boolean enable) {
    if (enable) {
      listener = new RewardVideoADListener() {
        @Override
        public void onADLoad() {
          // Each callback first checks that it is still the item's current listener, which
          // silences callbacks arriving after destroy.
          if (GdtRewardVideo.this.listener != this) return;
          if (state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage((new StringBuilder()).append("warning....").append(getClassName()).append("[").append(getTag()).append("] RewardedVideoAdDidLoad while state != ADTask_State.Requesting").toString());
            return;
          } else {
            GdtRewardVideo.super.onLoaded("");
          }
        }

        // Cache, show, expose and video-complete events are not reported; the reward comes from
        // onReward.
        @Override
        public void onVideoCached() {

        }

        @Override
        public void onADShow() {

        }

        @Override
        public void onADExpose() {

        }

        @Override
        public void onReward() {
          if (GdtRewardVideo.this.listener != this) return;
          GdtRewardVideo.super.onRewarded2(null, "");
        }

        @Override
        public void onADClick() {
          if (GdtRewardVideo.this.listener != this) return;
          GdtRewardVideo.super.onClicked2();
        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onADClose() {
          if (GdtRewardVideo.this.listener != this) return;
          GdtRewardVideo.super.onClosed("");
        }

        @Override
        public void onError(AdError adError) {
          if (GdtRewardVideo.this.listener != this) return;
          // After E_FAIL a repeated error is only logged. Otherwise the error code is parsed from
          // the message, and onFailed receives the SDK's numeric code.
          if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage((new StringBuilder()).append("warning....").append(getClassName()).append("[").append(getTag()).append("] 回调RewardedVideoAdDidFailWithError while state == ADTask_State.E_FAIL").toString());
          } else {
            setErrorCode(ErrorTextParser.parseErrorText(adError.getErrorMsg()));
            GdtRewardVideo.super.onFailed(adError.getErrorMsg(), adError.getErrorCode());
          }
        }
      };
    } else {
      listener = null;
    }
  }

  @Override
  public void markRequesting() {
    super.markRequesting();
    if (rewardVideoAd == null) return;
    rewardVideoAd.loadAD();
  }

  @Override
  public void markDirtyForActivity(Activity activity) {
    super.markDirtyForActivity(activity);
    // After destroy the ad is null, so both show and load return early.
    if (rewardVideoAd == null) return;
    rewardVideoAd.showAD();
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
    rewardVideoAd = null;
  }
}
