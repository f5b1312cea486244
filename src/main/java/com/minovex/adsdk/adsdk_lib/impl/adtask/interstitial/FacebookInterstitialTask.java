/*
 * Runs an Audience Network interstitial through the item lifecycle and keeps the base item's
 * loaded, failed, closed and clicked reports off foreign threads. The constructor records the id
 * of its own thread. Each callback compares the current thread with that id and, when they differ,
 * posts the report through MainThreadPoster to a private method that finishes it. A shown flag,
 * set by markDirtyForActivity, gates the close report so a dismissal is reported only once after
 * each show.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.error.ServerErrorMapper;
import com.minovex.adsdk.adsdk_lib.impl.util.MainThreadPoster;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class FacebookInterstitialTask extends AdItem {

    InterstitialAd interstitialAd = null;
    /**
     * Id of the thread that ran the constructor; callbacks arriving on any other thread are posted
     * to the main thread.
     */
    long mainThreadId = 0;
    /**
     * True from show until the first dismissal is handled, which stops a close being reported
     * twice or without a show.
     */
    boolean shown = false;

    public FacebookInterstitialTask(String adUnitId) {
        interstitialAd = new InterstitialAd(AdSdkManager.getAppContext(), adUnitId);
        mainThreadId = Thread.currentThread().getId();
        attachListener(true);
    }

    /**
     * true to do attach listener
     */
    private void attachListener(boolean state) {
        if (interstitialAd == null) {
            return;
        }
        if (state) {
            // Displayed, impression and activity-destroyed events are ignored. onError is treated
            // as a load failure whatever its cause.
            interstitialAd.setAdListener(new InterstitialAdExtendedListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    onAdClosed();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    onAdFailedToLoad(adError.getErrorMessage(), adError.getErrorCode());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    onAdLoaded3();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    onAdClicked3();
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialActivityDestroyed() {

                }
            });
        } else {
            interstitialAd.setAdListener(null);
        }
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        if (interstitialAd != null) {
            // The ad is null only after destroy, so requesting afterwards loads nothing.
            interstitialAd.loadAd();
        }
    }

    @Override
    public void markDirtyForActivity(Activity activity) {
        super.markDirtyForActivity(activity);
        if (interstitialAd != null) {
            interstitialAd.show();
            // Set right after show so that the later dismissal passes the shown check.
            shown = true;
            super.onShown();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
    }

    @Override
    public void destroy() {
        super.destroy();
        // The listener is detached first, then the ad is destroyed and dropped.
        attachListener(false);
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = null;
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    //   AdListener callbacks
    //
    /////////////////////////////////////////////////////////////////////////////
    public void onAdLoaded3() {
        // A load arriving in any state other than Requesting is logged and dropped.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning.." +
                    ".." + getClassName() + "[" + (int) getTag() + "]" + " InterstitialAdDidLoad while state != ADTask_State.Requesting");
            return;
        }

        long threadId = Thread.currentThread().getId();
        // The Requesting check runs on the callback thread and again when the posted load runs.
        if (threadId != mainThreadId) { // 非主线程
            AdLog.logMessage("warning......facebook InterstitialAdDidLoad thread = " + threadId + ", mainThreadID = " + mainThreadId);
            // Example: a load callback arrives on a worker thread and is posted. If a failure
            // moves the state out of Requesting before the post runs, loadOnMainThread drops the
            // load.
            MainThreadPoster.postToMainThread(() -> loadOnMainThread());
        } else {
            super.onLoaded("");
        }
    }

    private void loadOnMainThread() {
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning...." + getClassName() + "[" + (int) getTag() + "]" + " InterstitialAdDidLoad while state != ADTask_State.Requesting");
            return;
        }
        super.onLoaded("");
    }

    public void onAdFailedToLoad(String reason, int errorCode) {
        // The E_FAIL check and the error code both happen on the callback thread. reportFailure
        // does not check the state again when the posted call runs.
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage("warning...." + getClassName() + "[" + (int) getTag() + "]" + " 回调InterstitialAdDidFailWithError while state == ADTask_State.E_FAIL");
            return;
        }
        // ServerErrorMapper maps using both the message and the numeric code.
        setErrorCode(ServerErrorMapper.toErrorCode(reason, errorCode));
        long threadId = Thread.currentThread().getId();
        if (threadId != mainThreadId) { // 非主线程
            AdLog.logMessage("warning......facebook InterstitialAdDidLoad thread = " + threadId + ", mainThreadID = " + mainThreadId);
            MainThreadPoster.postToMainThread(() -> reportFailure(reason, errorCode));
        } else {
            super.onFailed(reason, errorCode);
        }
    }

    private void reportFailure(String reason, int errorCode) {
        super.onFailed(reason, errorCode);
    }

    public void onAdClosed() {
        long threadId = Thread.currentThread().getId();
        if (threadId != mainThreadId) { // 非主线程
            AdLog.logMessage("warning......facebook InterstitialAdDidClose thread = " + threadId + ", mainThreadID = " + mainThreadId);
            MainThreadPoster.postToMainThread(() -> closeOnMainThread());
        } else {
            // Clearing the flag before onClosed turns a second dismissal into a no-op.
            if (shown) {
                shown = false;
                super.onClosed("");
            }
        }
    }

    private void closeOnMainThread() {
        // The flag is read when the posted call runs, not when it was queued.
        if (shown) {
            shown = false;
            super.onClosed("");
        }
    }

    /**
     * Clicks have no state check, so each one reaches onClicked2, on the main thread if needed.
     */
    public void onAdClicked3() {
        long threadId = Thread.currentThread().getId();
        if (threadId != mainThreadId) { // 非主线程
            AdLog.logMessage("warning......facebook InterstitialAdDidClick thread = " + threadId + ", mainThreadID = " + mainThreadId);
            MainThreadPoster.postToMainThread(() -> clickOnMainThread());
        } else {
            super.onClicked2();
        }
    }

    private void clickOnMainThread() {
        super.onClicked2();
    }

}
