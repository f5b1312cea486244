package com.minovex.adsdk.adsdk_lib.adplatform.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.d.e;
import com.ironsource.mediationsdk.logger.b_2;
import com.minovex.adsdk.adsdk_lib.impl.view.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.util.MainThreadPoster;

/**
 * Registers a delegate under instanceId from construction until release. Two wrappers with the
 * same id cannot both receive callbacks; the later one wins.
 */
public class IronSourceInterstitial {
    String instanceId = "";
    AdEventListener listener = null;

    public IronSourceInterstitial(String instanceId) {
        this.instanceId = instanceId;

        // Registration happens before setListener can run, so events arriving before a listener is
        // set are dropped.
        setDelegateEnabled(true);
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    private void setDelegateEnabled(boolean enabled) {
        if (enabled) {
            // The callback's instanceId argument is not used; the registry has already routed by
            // id.
            IronSourceListenerRegistry.setInterstitialListener(instanceId, new e() {
                @Override
                public void e(String instanceId) {
                    // This callback ends up as listener.onClicked, through notifyOpened.
                    notifyOpened();
                }

                @Override
                public void b(String instanceId, b_2 placeData) {
                }

                @Override
                public void a(String instanceId) {
                    notifyReady();
                }

                @Override
                public void a(String instanceId, b_2 placeData) {
                    notifyLoadFailed(placeData.b(), placeData.a());
                }

                @Override
                public void b(String instanceId) {

                }

                @Override
                public void c(String instanceId) {
                    notifyClosed();
                }

                @Override
                public void d(String instanceId) {

                }
            });
        } else {
            IronSourceListenerRegistry.setInterstitialListener(instanceId, (e) null);
        }
    }

    /**
     * The listener is checked again on the main thread because it may be replaced or cleared
     * between posting and running.
     */
    private void notifyOpened() {
        if (listener != null) {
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
        IronSource.c(instanceId);
    }

    public boolean isReady() {
        return IronSource.e(instanceId);
    }

    public void showAd() {
        // When nothing is ready, nothing is shown and no callback is sent.
        if (isReady()) {
            IronSource.d(instanceId);
        }
    }

    public void release() {
        // Only unregisters the delegate; the listener field is left as set.
        setDelegateEnabled(false);
    }
}
