/*
 * Drives a Google Mobile Ads InterstitialAd through the item lifecycle. The constructor creates
 * the ad with the app context and unit id and installs a listener; markRequesting loads it,
 * markDirtyForActivity shows it, and destroy detaches the listener and drops the ad. Listener
 * callbacks go to the private and public handlers below. These ignore events that do not fit the
 * current state and then report loaded, failed, clicked, closed or left-application to the base
 * item. Each request first checks the ad worker thread count and can fail before any load starts.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.adplatform.admob.AdMobUtils;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdItem;
import com.minovex.adsdk.adsdk_lib.impl.error.ErrorMapper;
import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class AdMobInterstitialTask extends AdItem {

    InterstitialAd    interstitialAd = null;
    long mainThreadId = 0;
    /**
     * An empty value means no test device is added to requests.
     */
    String testDeviceId = "";

    public  AdMobInterstitialTask(String adUnitId, String _testDeviceId) {
        testDeviceId = _testDeviceId;
        interstitialAd = new InterstitialAd(AdSdkManager.getAppContext());
        interstitialAd.setAdUnitId(adUnitId);
        mainThreadId = Thread.currentThread().getId();
        attachListener(true);
    }

    /**
     * true to do attach listener
     */
    private void attachListener(boolean state) {
        if( interstitialAd == null ){
            return;
        }
        if (state) {
            // Opened events are ignored. Loaded, failed, clicked, left-application and closed
            // events go to the handlers below.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    onAdLoaded2();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // ErrorMapper turns the raw SDK code into reason text, and the original number
                    // is passed along with it.
                    onAdFailedToLoad2(ErrorMapper.describeErrorType(errorCode), errorCode);
                }

                @Override
                public void onAdClicked() {
                    AdLog.logMessage("admob intertial ad onAdClicked");
                    onAdClicked2();
                }

                @Override
                public void onAdLeftApplication() {
                    onAdLeftApplication2();
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    onAdClosed2();
                }
            });
        } else {
            interstitialAd.setAdListener(null);
        }
    }

    @Override
    public void markRequesting() {
        super.markRequesting();

        IntHolder holder = new IntHolder();
        // When AdMobUtils reports too many worker threads, the request fails at once with code 0
        // and no load is attempted. holder carries the counted threads only for the log line.
        if( AdMobUtils.checkThreadLimit( holder ) == false ){
            AdLog.logMessage("[admob] checkAdWorkerThreads return faiure: thread count " + holder.value);
            onAdFailedToLoad2("too many adworker threads!", 0);
            return ;
        }
        if (interstitialAd != null) {
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            // Only a non-empty id is added as a test device. TextUtils.isEmpty treats null as
            // empty too.
            if( TextUtils.isEmpty( testDeviceId ) == false ) {
                AdLog.logMessage("[admob] addTestDevice: " + testDeviceId);
                requestBuilder.addTestDevice(testDeviceId);
            }
            interstitialAd.loadAd(requestBuilder.build());
        }
    }

    @Override
    public void markDirtyForActivity(Activity activity) {
        super.markDirtyForActivity(activity);
        // onShown is reported right after show is called. The ad object is null only after
        // destroy.
        if (interstitialAd != null) {
            interstitialAd.show();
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
        // The listener is detached before the ad reference is dropped.
        attachListener(false);
        interstitialAd = null;
    }


    /////////////////////////////////////////////////////////////////////////////
    //
    //   AdListener callbacks
    //
    /////////////////////////////////////////////////////////////////////////////
    private void onAdLoaded2() {
        // A load callback that arrives in any state other than Requesting is logged and dropped,
        // so a late load cannot override a failure.
        if (state != IADTask.ADTask_State.Requesting) {
            AdLog.logMessage("warning.." +
                    ".." + getClassName() + "[" + (int) getTag() + "]" + " HandleOnAdLoaded while state != ADTask_State.Requesting");
            return;
        }
        long threadId = Thread.currentThread().getId();
        super.onLoaded("");
    }


    public void onAdFailedToLoad2(String reason, int errorCode) {
        // Only the first failure is reported, and a repeat while already in E_FAIL is logged and
        // ignored. The mapped error code is stored before onFailed, so it is already set when the
        // base class reacts.
        if (state == IADTask.ADTask_State.E_FAIL) {
            AdLog.logMessage("warning...." + getClassName() + "[" + (int) getTag() + "]" + " 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }
        long threadId = Thread.currentThread().getId();
        setErrorCode(ErrorMapper.toErrorCode(reason, errorCode) );
        super.onFailed(reason, errorCode);

    }


    public void onAdClosed2() {
        long threadId = Thread.currentThread().getId();
        super.onClosed("");
    }

    public void onAdClicked2() {
        AdLog.logMessage("AdMobInterstitalView public void OnAdClicked() {");
        super.onClicked2();
    }

    public void onAdLeftApplication2() {
        AdLog.logMessage("AdMobInterstitalView public void onAdLeftApplication() {");
        // Leaving the application counts as a click first and is then reported as leaving.
        onAdClicked2();
        long threadId = Thread.currentThread().getId();
        super.onLeavingApplication("");
    }

}
