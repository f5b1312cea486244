/*
 * Loads and shows one Vungle placement and reports the outcome to an AdEventListener. load checks
 * the shared init state held by VungleManager. While the SDK is still initializing, the adapter
 * registers itself once and onResult starts the load later. On success it loads at once, and in
 * any other state it reports an error. SDK calls and the load and close callbacks are posted to
 * the main thread through MainThreadPoster. Playback ends go through onAdEnd2, which subclasses
 * override to add reward handling.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.vungle;

import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformSDKInitState;
import com.minovex.adsdk.adsdk_lib.adplatform.AdPlatformInitManager;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.util.MainThreadPoster;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

public class VungleAdapter implements AdPlatformInitManager.InitListener {

    protected String placementId;
    protected AdEventListener callback;
    /**
     * True while registered for the init result. It keeps repeated load calls from registering
     * more than once and lets onResult ignore results it did not ask for.
     */
    private boolean waitingForInit;


    public VungleAdapter(String placementId) {
        this.placementId = placementId;
    }


    public void setCallback(AdEventListener callback) {
        this.callback = callback;
    }


    public void load() {
        ADPlatformSDKInitState initState = VungleManager.getPlatform().getInitState();
        if(initState == ADPlatformSDKInitState.Initializing) {
            // wait for the SDK init result, then load
            if(!waitingForInit) {
                waitingForInit = true;
                VungleManager.getPlatform().addInitListener(this);
            }
        }else if(initState == ADPlatformSDKInitState.Success) {
            loadAd();
        }else {
            if(callback != null) {
                callback.onError("vungle sdk init failed!", 0);
            }
        }
    }

    private void loadAd() {
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                Vungle.loadAd(placementId, new LoadAdCallback() {
                    @Override
                    public void onAdLoad(String s) {
                        onLoaded();
                    }

                    @Override
                    public void onError(String s, Throwable throwable) {
                        // Load failures always carry error code 0 and the throwable's localized
                        // message.
                        onLoadError(throwable.getLocalizedMessage(), 0);
                    }
                });
            }
        });
    }

    public boolean isReady() {
        return Vungle.canPlayAd(placementId);
    }

    public void show() {
        System.out.println("[vungle] show");
        // Readiness is checked before posting and again on the main thread, since the ad can stop
        // being playable in between. If it is not ready, nothing is shown and no callback fires.
        if(isReady()) {
            MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
                @Override
                public void onHandler() {
                    if(isReady()) {
                        System.out.println("[applovin] showAndRender");
                        Vungle.playAd(placementId, null, new PlayAdCallback() {
                            @Override
                            public void onAdStart(String s) {

                            }

                            @Override
                            public void onAdEnd(String s, boolean b, boolean b1) {
                                // The first flag from the SDK is passed on as complete, while a
                                // play error below is reported as an incomplete end.
                                onAdEnd2(b);
                            }

                            @Override
                            public void onError(String s, Throwable throwable) {
                                onAdEnd2(false);
                            }
                        });
                    }
                }
            });

        }

    }




    private void onLoaded() {
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                // The callback is read when the posted task runs, so a callback set after posting
                // is the one notified.
                if(callback != null) {
                    callback.onLoaded();
                }
            }
        });
    }

    private void onLoadError(final String error, final int errorCode) {
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                if(callback != null) {
                    callback.onError(error, errorCode);
                }
            }
        });
    }

    /**
     * The base version ignores complete and only reports a close; VungleRewardAdapter adds the
     * completion notice.
     */
    protected void onAdEnd2(final boolean complete) {
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                if(callback != null) {
                    callback.onClosed();
                }
            }
        });
    }


    @Override
    public void onResult(boolean result) {
        // Clearing the flag first means a second result, or one arriving with no pending load, is
        // ignored.
        if(waitingForInit) {
            waitingForInit = false;
            if(result) {
                loadAd();
            }else {
                onLoadError("vungle sdk init failed!", 0);
            }
        }
    }
}
