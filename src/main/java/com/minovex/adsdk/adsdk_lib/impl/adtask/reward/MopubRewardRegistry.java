/*
 * Fans out MoPub's single rewarded-video listener to per-ad-unit listeners held in a static map
 * keyed by ad unit id. registerListener installs the forwarding listener at most once, and only
 * after the MoPub SDK has initialized. Until that succeeds, no events reach the registered items.
 * addListener and removeListener maintain the map. Each event is passed to the listener stored for
 * its id, or dropped when none is stored.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MopubRewardRegistry {

  /**
   * One listener per id: adding a second listener for the same id replaces the first, and removal
   * goes by id alone.
   */
  private static Map<String, MoPubRewardedVideoListener> listeners = new HashMap();

  private static boolean listenerRegistered;

  // MoPub takes a single global rewarded-video listener; events are forwarded to the listener of their ad unit
  public static void registerListener(){
    // Returning here leaves listenerRegistered false, so a later call made after SDK
    // initialization can still install the listener.
    if(!MoPub.isSdkInitialized()) return;
    if(listenerRegistered) return;
    listenerRegistered = true;
    MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
      @Override
      public void onRewardedVideoLoadSuccess(String s) {
        MoPubRewardedVideoListener listener = listeners.get(s);
        if(listener != null) listener.onRewardedVideoLoadSuccess(s);
      }

      @Override
      public void onRewardedVideoLoadFailure(String s, MoPubErrorCode moPubErrorCode) {
        MoPubRewardedVideoListener listener = listeners.get(s);
        if(listener != null) listener.onRewardedVideoLoadFailure(s, moPubErrorCode);
      }

      @Override
      public void onRewardedVideoStarted(String s) {
        MoPubRewardedVideoListener listener = listeners.get(s);
        if(listener != null) listener.onRewardedVideoStarted(s);
      }

      @Override
      public void onRewardedVideoPlaybackError(String s, MoPubErrorCode moPubErrorCode) {
        MoPubRewardedVideoListener listener = listeners.get(s);
        if(listener != null) listener.onRewardedVideoPlaybackError(s, moPubErrorCode);
      }

      @Override
      public void onRewardedVideoClicked(String s) {
        MoPubRewardedVideoListener listener = listeners.get(s);
        if(listener != null) listener.onRewardedVideoClicked(s);
      }

      @Override
      public void onRewardedVideoClosed(String s) {
        MoPubRewardedVideoListener listener = listeners.get(s);
        if(listener != null) listener.onRewardedVideoClosed(s);
      }

      @Override
      public void onRewardedVideoCompleted(Set<String> set, MoPubReward moPubReward) {
        // A completion may name several ad units; each one that has a listener receives the whole
        // set and the reward.
        for(String str : set){
          MoPubRewardedVideoListener listener = listeners.get(str);
          if(listener != null) listener.onRewardedVideoCompleted(set, moPubReward);
        }
      }
    });
  }

  public static void addListener(String placementId, MoPubRewardedVideoListener listener){
    listeners.put(placementId, listener);
  }

  public static void removeListener(String placementId){
    listeners.remove(placementId);
  }
}
