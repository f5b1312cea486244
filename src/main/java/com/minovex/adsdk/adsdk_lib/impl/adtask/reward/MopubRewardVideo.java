/*
 * Represents one MoPub rewarded video for a single placement id, loaded and shown through
 * MoPubRewardedVideos' static calls. The item registers itself in MopubRewardRegistry on
 * construction and removes itself on destroy. It receives events only once the registry's
 * forwarding listener is installed. Readiness comes from two sources: the load-success callback
 * while Requesting, and a direct hasRewardedVideo check on every getState call.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;
import android.util.Log;

import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.error.MoPubErrorMapper;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

public class MopubRewardVideo extends AdItem implements MoPubRewardedVideoListener {

  private String placementId;

  public MopubRewardVideo(String placementId) {
    this.placementId = placementId;
    MopubRewardRegistry.addListener(placementId, this);
  }

  @Override
  public void markRequesting() {
    super.markRequesting();
    MoPubRewardedVideos.loadRewardedVideo(placementId);
  }

  @Override
  public void markDirtyForActivity(Activity activity) {
    super.markDirtyForActivity(activity);
    MoPubRewardedVideos.showRewardedVideo(placementId);
    super.onShown();
  }

  // Marks the item ready as soon as MoPub reports a cached video
  private boolean checkReady(){
    // Sets S_OK whenever MoPub holds a video for this id, whatever state the item was in, and
    // never moves the state back when none is held.
    boolean ready =  MoPubRewardedVideos.hasRewardedVideo(placementId);
    if(ready){
      state = IADTask.ADTask_State.S_OK;
    }
    return ready;
  }

  @Override
  public IADTask.ADTask_State getState() {
    // Runs before the state is read, so a video that is already cached shows as ready even without
    // a load callback.
    checkReady();
    return super.getState();
  }

  @Override
  public void destroy() {
    super.destroy();
    MopubRewardRegistry.removeListener(placementId);
  }

  @Override
  public void onRewardedVideoLoadSuccess(String s) {
    // A load success outside Requesting is logged and ignored.
    if(state != IADTask.ADTask_State.Requesting) {
      AdLog.logMessage((new StringBuilder()).append("warning....").append(getClassName()).append("[").append(((Integer) getTag()).intValue()).append("] RewardedVideoAdDidLoad while state != ADTask_State.Requesting").toString());
      return;
    } else {
      super.onLoaded("");
      return;
    }
  }

  @Override
  public void onRewardedVideoLoadFailure(String s, MoPubErrorCode errorCode) {
    // After E_FAIL repeated failures are only logged. Otherwise MoPubErrorMapper supplies the
    // error code, and onFailed receives the code's text and integer value.
    if(state == IADTask.ADTask_State.E_FAIL){
      AdLog.logMessage((new StringBuilder()).append("warning....").append(getClassName()).append("[").append(((Integer) getTag()).intValue()).append("] 回调RewardedVideoAdDidFailWithError while state == ADTask_State.E_FAIL").toString());
    } else {
      setErrorCode(MoPubErrorMapper.toErrorCode(errorCode));
      super.onFailed(errorCode.toString(), errorCode.getIntCode());
    }
  }

  @Override
  public void onRewardedVideoStarted(String s) {
    // Start and playback-error events are only logged and change no state.
    Log.e("MopubReward", "onRewardedVideoStarted");
  }

  @Override
  public void onRewardedVideoPlaybackError(String s, MoPubErrorCode moPubErrorCode) {
    Log.e("MopubReward", "onRewardedVideoPlaybackError");
  }

  @Override
  public void onRewardedVideoClicked(String s) {
    super.onClicked2();
  }

  @Override
  public void onRewardedVideoClosed(String s) {
    super.onClosed("");
  }

  @Override
  public void onRewardedVideoCompleted(Set<String> set, MoPubReward moPubReward) {
    // The reward object and its class name go to onRewarded2; the set of ad units is not used
    // here.
    super.onRewarded2(moPubReward, MoPubReward.class.getName());
    Log.e("MopubReward", "onRewardedVideoCompleted");
  }
}
