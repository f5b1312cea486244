/*
 * Drives one demand-only ironSource rewarded video by instanceId, turning registry-routed SDK
 * callbacks into ExtraAdEventListener calls. Loading is inferred from availability changes. A true
 * value before onLoaded has been reported since the last reset reports onLoaded. A false value
 * before either flag is set reports onError. The opened and closed flags carry this state between
 * callbacks. reset clears them and reports onLoaded at once if a video is already available;
 * release drops the listener and unregisters the id.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.minovex.adsdk.adsdk_lib.impl.view.ExtraAdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.util.MainThreadPoster;

public class IronSourceRewardedVideo {
    String instanceId = "";
    ExtraAdEventListener listener = null;
    /**
     * Set when onLoaded is reported, not when the video is shown; cleared only by reset.
     */
    boolean opened = false;
    /**
     * Set on close, show failure or release, after which a loss of availability is no longer
     * reported as a load failure.
     */
    boolean closed = false;

    public IronSourceRewardedVideo(String instanceId) {
        this.instanceId   = instanceId;
        // Registered at construction, so availability events update the flags even before
        // setListener; without a listener nothing is reported.
        setDelegateEnabled(true);
    }

    public void setListener(ExtraAdEventListener listener) {
        this.listener = listener;
    }

    private void setDelegateEnabled(boolean enabled) {
        if (enabled) {
            IronSourceListenerRegistry.setRewardedListener(instanceId, new ISDemandOnlyRewardedVideoListener() {
                @Override
                public void onRewardedVideoAdOpened(String instanceId) {

                }

                @Override
                public void onRewardedVideoAdClosed(String instanceId) {
                    notifyAdClosed();
                }

                @Override
                public void onRewardedVideoAvailabilityChanged(String instanceId, boolean bEnable) {
                    // Availability is reported once per load; a loss before it was ever available counts as a load failure
                    if (bEnable) {
                        if (!opened) {
                            notifyAdOpened();
                        }
                    } else {
                        // Example: after reset, if the SDK first reports false, both flags are
                        // false, so onError is posted with an empty message and code 0; a false
                        // after a close is ignored.
                        if (!opened && !closed) {
                            notifyLoadFailed("", 0);
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdRewarded(String instanceId, Placement placement) {
                    // The reward is reported through onComplete.
                    notifyRewarded();
                }

                @Override
                public void onRewardedVideoAdClicked(String instanceId, Placement placement) {
                    notifyClicked();
                }

                @Override
                public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError placeData) {
                    // A failed show is reported as a close, which also sets closed.
                    notifyAdClosed();
                }
            });
        } else {
            IronSourceListenerRegistry.setRewardedListener(instanceId, (ISDemandOnlyRewardedVideoListener) null);
        }
    }

    private void notifyRewarded() {
        if(listener != null) {
            // Called directly on the thread that delivered the SDK callback rather than posted
            // through MainThreadPoster.
            listener.onComplete();
        }
    }

    private void notifyClicked() {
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

    private void notifyAdClosed() {
        // Set before the null check, so the flag changes even with no listener attached.
        closed = true;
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

    private void notifyAdOpened() {
        // Set before the null check, so a later true availability is not reported again even if no
        // listener was attached yet.
        opened = true;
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
     * Clearing both flags lets the next availability change report a load or failure again. If a
     * video is already available, onLoaded is posted at once and opened becomes true, so a
     * following true availability is not reported a second time.
     */
    public void reset() {
        opened = false;
        closed = false;
        if (isReady()) {
            notifyAdOpened();
        }
    }

    public boolean isReady() {
        return IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId);
    }

    public void showAd() {
        // When no video is available the call does nothing and nothing is reported.
        if (isReady()) {
            IronSource.showISDemandOnlyRewardedVideo(instanceId);
        }
    }

    public void release() {
        // Nulling the listener first means callbacks already posted find null when they re-check
        // the field and do nothing; closed is also set before unregistering.
        listener = null;
        closed = true;
        setDelegateEnabled(false);
    }
}
