/*
 * Wraps one VungleRewardAdapter as an AdItem so that the base item lifecycle drives it.
 * markRequesting starts a load and markDirtyForActivity shows the ad. The adapter's callbacks come
 * back through an ExtraAdEventListener into the handle methods, which report to AdItem. The
 * callback is attached in the constructor and detached in destroy. After destroy the adapter
 * reference is null, so load and show calls do nothing. The handlers drop a load result that
 * arrives outside Requesting and a failure that arrives after E_FAIL.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.adplatform.vungle.VungleRewardAdapter;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.view.ExtraAdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.error.ErrorTextParser;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class AdPlatformRewardVideo extends AdItem {

  /**
   * Null after destroy; every method that uses it checks for null first.
   */
  VungleRewardAdapter adPlatformAd = null;
  long threadId = 0L;

  public AdPlatformRewardVideo(String str) {
    adPlatformAd = new VungleRewardAdapter(str);
    threadId = Thread.currentThread().getId();
    setListenerEnabled(true);
  }

  private void setListenerEnabled(boolean enabled) {
    if (adPlatformAd == null) {
      return;
    }
    if (enabled) {
      // onImpression is ignored, onComplete is treated as the reward, and onExpanded reports a
      // click followed by leaving the application.
      adPlatformAd.setCallback(new ExtraAdEventListener() {

        @Override
        public void onLoaded() {
          handleAdLoaded();
        }

        @Override
        public void onError(String s, int i) {
          handleAdFailed(s, i);
        }

        @Override
        public void onImpression() {
        }

        @Override
        public void onComplete() {
          handleAdDisplayed();
        }

        @Override
        public void onClicked() {
          handleAdClicked();
        }

        @Override
        public void onClosed() {
          handleAdClosed();
        }

        @Override
        public void onExpanded() {
          handleAdFinished();
        }
      });
    } else {
      adPlatformAd.setCallback(null);
    }
  }

  @Override
  public void markRequesting() {
    super.markRequesting();
    if (adPlatformAd == null) return;
    adPlatformAd.load();
  }

  @Override
  public void markDirtyForActivity(Activity activity) {
    super.markDirtyForActivity(activity);
    if (adPlatformAd == null) return;
    adPlatformAd.show();
    // The show is reported right after show() is called, without waiting for any adapter callback.
    super.onShown();
  }

  @Override
  public void onDetached() {
    super.onDetached();
  }

  @Override
  public void destroy() {
    super.destroy();
    // Detaching the callback after base cleanup stops adapter events from reaching a destroyed
    // item.
    setListenerEnabled(false);
    adPlatformAd = null;
  }

  private void handleAdLoaded() {
    // A late or duplicate load report is logged and dropped, so onLoaded runs only for the current
    // request.
    if (state != IADTask.ADTask_State.Requesting) {
      AdLog.logMessage("warning...." + getClassName() + "[" + ((Integer) getTag()).intValue() + "] HandleOnAdLoaded while state != ADTask_State.Requesting");
      return;
    }
    Thread.currentThread().getId();
    super.onLoaded("");
  }

  public void handleAdFailed(String errorText, int errorCode) {
    // A second failure for an item already in E_FAIL is only logged, so onFailed is reported once.
    if (state == IADTask.ADTask_State.E_FAIL) {
      AdLog.logMessage((new StringBuilder()).append("warning....").append(getClassName()).append("[").append(((Integer) getTag()).intValue()).append("] 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL").toString());
      return;
    }
    Thread.currentThread().getId();
    // The error code is derived from the text, while onFailed still receives the adapter's numeric
    // code.
    setErrorCode(ErrorTextParser.parseErrorText(errorText));
    super.onFailed(errorText, errorCode);
  }

  public void handleAdDisplayed() {
    Thread.currentThread().getId();
    super.onRewarded2(null, "");
  }

  public void handleAdClosed() {
    Thread.currentThread().getId();
    super.onClosed("");
  }

  public void handleAdClicked() {
    Thread.currentThread().getId();
    super.onClicked2();
  }

  // Leaving the app counts as a click first
  public void handleAdFinished() {
    handleAdClicked();
    Thread.currentThread().getId();
    super.onLeavingApplication("");
  }
}
