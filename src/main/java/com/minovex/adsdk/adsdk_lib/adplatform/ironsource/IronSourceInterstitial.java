/*
 * Drives one demand-only ironSource interstitial identified by instanceId. The constructor
 * registers a per-instance listener with IronSourceListenerRegistry, which routes SDK callbacks
 * here. Those callbacks become AdEventListener calls posted through MainThreadPoster. loadAd,
 * isReady and showAd pass the id straight to IronSource, and release removes the registry entry so
 * later callbacks for this id find no listener.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.util.MainThreadPoster;

public class IronSourceInterstitial {
    /**
     * Key for the registry map and argument to every IronSource call.
     */
    String instanceId = "";
    AdEventListener listener = null;

    public IronSourceInterstitial(String instanceId) {
        this.instanceId = instanceId;

        // Registering at construction lets SDK events reach this object at once; events before
        // setListener are dropped by the null checks.
        setDelegateEnabled(true);
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    private void setDelegateEnabled(boolean enabled) {
        if (enabled) {
            // Mapping: a click becomes onClicked, ready becomes onLoaded, and a load failure
            // becomes onError; a show failure and a close both become onClosed, while opened and
            // show-succeeded are ignored.
            IronSourceListenerRegistry.setInterstitialListener(instanceId, new ISDemandOnlyInterstitialListener() {
                @Override
                public void onInterstitialAdClicked(String instanceId) {
                    notifyOpened();
                }

                @Override
                public void onInterstitialAdShowFailed(String instanceId, IronSourceError placeData) {
                    notifyClosed();
                }

                @Override
                public void onInterstitialAdReady(String instanceId) {
                    notifyReady();
                }

                @Override
                public void onInterstitialAdLoadFailed(String instanceId, IronSourceError placeData) {
                    notifyLoadFailed(placeData.getErrorMessage(), placeData.getErrorCode());
                }

                @Override
                public void onInterstitialAdOpened(String instanceId) {

                }

                @Override
                public void onInterstitialAdClosed(String instanceId) {
                    notifyClosed();
                }

                @Override
                public void onInterstitialAdShowSucceeded(String instanceId) {

                }
            });
        } else {
            // A null listener removes this id's entry from the registry map.
            IronSourceListenerRegistry.setInterstitialListener(instanceId, (ISDemandOnlyInterstitialListener) null);
        }
    }

    private void notifyOpened() {
        if (listener != null) {
            // The listener is checked again inside the posted callback because setListener may
            // have changed it between posting and running.
            MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
                @Override
                public void onHandler() {
                    if (listener != null) {
                        listener.onClicked();
                    }
                }
            });
        }
    }

    private void notifyClosed() {
        if (listener != null) {
            MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
                @Override
                public void onHandler() {
                    if (listener != null) {
                        listener.onClosed();
                    }
                }
            });
        }
    }

    private void notifyReady() {
        if (listener != null) {
            MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
                @Override
                public void onHandler() {
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }
            });
        }
    }

    /**
     * The message and code are captured so the posted callback can pass them to onError.
     */
    private void notifyLoadFailed(String errorMessage, int errCode) {
        if (listener != null) {
            MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
                @Override
                public void onHandler() {
                    if (listener != null) {
                        listener.onError(errorMessage, errCode);
                    }
                }
            });
        }
    }

    public void loadAd() {
        IronSource.loadISDemandOnlyInterstitial(instanceId);
    }

    public boolean isReady() {
        return IronSource.isISDemandOnlyInterstitialReady(instanceId);
    }

    public void showAd() {
        // When the SDK reports no ready ad, the show is skipped and nothing is reported.
        if (isReady()) {
            IronSource.showISDemandOnlyInterstitial(instanceId);
        }
    }

    /**
     * Only unregisters from the registry; the listener field is left as it was.
     */
    public void release() {
        setDelegateEnabled(false);
    }
}
