/*
 * Keeps per-instance ironSource listeners in two static maps, one for interstitial and one for
 * rewarded video, and installs one dispatcher per ad type with IronSource. Each dispatcher logs
 * the callback with its instance id and current thread id, looks up the listener registered under
 * that id and forwards the call with the same arguments; it does nothing when no listener is
 * registered. init installs both dispatchers and can be repeated, because each dispatcher is
 * created only while its field is null. The public setters add an entry for a non-null listener
 * and remove it for null, creating each map on first add.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;

import java.util.HashMap;

// The SDK takes a single listener per ad type; these dispatch each callback to the listener registered for its instance id.
public class IronSourceListenerRegistry {
    /**
     * Created on the first non-null put and never set back to null, so null means nothing has been
     * registered yet.
     */
    static HashMap<String, ISDemandOnlyInterstitialListener> interstitialListeners;
    /**
     * Non-null once installed with IronSource; its presence prevents a second install.
     */
    static ISDemandOnlyInterstitialListener interstitialDispatcher;

    static HashMap<String, ISDemandOnlyRewardedVideoListener> rewardedListeners;
    static ISDemandOnlyRewardedVideoListener rewardedDispatcher;

    /**
     * IronSourceInitializer calls this before the SDK init calls; repeated calls leave the
     * existing dispatchers in place.
     */
    public static void init() {
        registerInterstitialDispatcher();
        registerRewardedDispatcher();
    }

    /**
     * The method is synchronized on the class so that two puts cannot both create the map. The
     * inner lock on the map matches the lock in getInterstitialListener, which does not take the
     * class lock. A second put for the same id replaces the first listener, since a HashMap holds
     * one value per key.
     */
    private static synchronized void putInterstitialListener(String instanceId, ISDemandOnlyInterstitialListener listener) {
        if (listener != null) {
            if (interstitialListeners == null) {
                interstitialListeners = new HashMap<>();
            }
            synchronized (interstitialListeners) {
                interstitialListeners.put(instanceId, listener);
            }
        } else {
            // A null listener removes the id; if the map was never created there is nothing to
            // remove.
            if (interstitialListeners != null) {
                synchronized (interstitialListeners) {
                    interstitialListeners.remove(instanceId);
                }
            }
        }
    }

    /**
     * Returns null both before any map exists and when the id has no entry; the dispatcher treats
     * both the same.
     */
    private static ISDemandOnlyInterstitialListener getInterstitialListener(String instanceId) {
        if (interstitialListeners == null) {
            return null;
        }

        synchronized (interstitialListeners) {
            return interstitialListeners.get(instanceId);
        }
    }

    /**
     * A null listener unregisters the id instead of storing null.
     */
    public static void setInterstitialListener(String instanceId, ISDemandOnlyInterstitialListener listener) {
        putInterstitialListener(instanceId, listener);
    }

    private static void registerInterstitialDispatcher() {
        // The install happens only once, because nothing in this class resets the field to null.
        if (interstitialDispatcher == null) {
            interstitialDispatcher = new ISDemandOnlyInterstitialListener() {
                @Override
                public void onInterstitialAdShowFailed(String instanceId, IronSourceError placeData) {
                    AdLog.logMessage("[ironsource] onInterstitialAdShowFailed " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    // The lookup runs on every callback, so listeners registered or removed after
                    // install take effect from the next event.
                    ISDemandOnlyInterstitialListener listener = getInterstitialListener(instanceId);
                    if (listener != null) {
                        listener.onInterstitialAdShowFailed(instanceId, placeData);
                    }
                }

                @Override
                public void onInterstitialAdClicked(String instanceId) {
                    AdLog.logMessage("[ironsource] onInterstitialAdShowFailed " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    ISDemandOnlyInterstitialListener listener = getInterstitialListener(instanceId);
                    if (listener != null) {
                        listener.onInterstitialAdClicked(instanceId);
                    }
                }

                @Override
                public void onInterstitialAdReady(String instanceId) {
                    AdLog.logMessage("[ironsource] onInterstitialAdReady for " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    ISDemandOnlyInterstitialListener listener = getInterstitialListener(instanceId);
                    if (listener != null) {
                        listener.onInterstitialAdReady(instanceId);
                    }
                }

                @Override
                public void onInterstitialAdLoadFailed(String instanceId, IronSourceError placeData) {
                    AdLog.logMessage("[ironsource] onInterstitialAdLoadFailed " + instanceId +
                            ", thread = " + Thread.currentThread().getId());

                    ISDemandOnlyInterstitialListener listener = getInterstitialListener(instanceId);
                    if (listener != null) {
                        listener.onInterstitialAdLoadFailed(instanceId, placeData);
                    }
                }

                @Override
                public void onInterstitialAdOpened(String instanceId) {
                    AdLog.logMessage("[ironsource] onInterstitialAdOpened " + instanceId +
                            ", thread = " + Thread.currentThread().getId());

                    ISDemandOnlyInterstitialListener listener = getInterstitialListener(instanceId);
                    if (listener != null) {
                        listener.onInterstitialAdOpened(instanceId);
                    }
                }

                @Override
                public void onInterstitialAdClosed(String instanceId) {
                    AdLog.logMessage("[ironsource] onInterstitialAdClosed " + instanceId +
                            ", thread = " + Thread.currentThread().getId());

                    ISDemandOnlyInterstitialListener listener = getInterstitialListener(instanceId);
                    if (listener != null) {
                        listener.onInterstitialAdClosed(instanceId);
                    }
                }

                @Override
                public void onInterstitialAdShowSucceeded(String instanceId) {
                    AdLog.logMessage("[ironsource] onInterstitialAdShowSucceeded " + instanceId +
                            ", thread = " + Thread.currentThread().getId());

                    ISDemandOnlyInterstitialListener listener = getInterstitialListener(instanceId);
                    if (listener != null) {
                        listener.onInterstitialAdShowSucceeded(instanceId);
                    }
                }
            };
            AdLog.logMessage("[ironsource] setISDemandOnlyInterstitialListener");
            // From here on the SDK reports interstitial events through this dispatcher.
            IronSource.setISDemandOnlyInterstitialListener(interstitialDispatcher);
        }
    }

    /**
     * Same class lock, lazy map creation and put-or-remove rule as putInterstitialListener,
     * applied to the rewarded map.
     */
    private static synchronized void putRewardedListener(String instanceId, ISDemandOnlyRewardedVideoListener listener) {
        if (listener != null) {
            if (rewardedListeners == null) {
                rewardedListeners = new HashMap<>();
            }
            synchronized (rewardedListeners) {
                rewardedListeners.put(instanceId, listener);
            }
        } else {
            if (rewardedListeners != null) {
                synchronized (rewardedListeners) {
                    rewardedListeners.remove(instanceId);
                }
            }
        }
    }

    /**
     * Null when no rewarded listener has ever been added or when the id has none.
     */
    private static ISDemandOnlyRewardedVideoListener getRewardedListener(String instanceId) {
        if (rewardedListeners == null) {
            return null;
        }

        synchronized (rewardedListeners) {
            return rewardedListeners.get(instanceId);
        }
    }

    public static void setRewardedListener(String instanceId, ISDemandOnlyRewardedVideoListener listener) {
        putRewardedListener(instanceId, listener);
    }

    private static void registerRewardedDispatcher() {
        // Same once-only install as the interstitial dispatcher.
        if (rewardedDispatcher == null) {
            rewardedDispatcher = new ISDemandOnlyRewardedVideoListener() {
                @Override
                public void onRewardedVideoAdOpened(String instanceId) {
                    AdLog.logMessage("[ironsource] onRewardedVideoAdOpened for " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    ISDemandOnlyRewardedVideoListener listener = getRewardedListener(instanceId);
                    if (listener != null) {
                        listener.onRewardedVideoAdOpened(instanceId);
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(String instanceId) {
                    AdLog.logMessage("[ironsource] onRewardedVideoAdClosed for " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    ISDemandOnlyRewardedVideoListener listener = getRewardedListener(instanceId);
                    if (listener != null) {
                        listener.onRewardedVideoAdClosed(instanceId);
                    }
                }

                @Override
                public void onRewardedVideoAvailabilityChanged(String instanceId, boolean bEnable) {
                    // This log line also records the availability flag.
                    AdLog.logMessage("[ironsource] onRewardedVideoAvailabilityChanged for " + instanceId
                            + ", bEnable = " + bEnable
                            + ", thread = " + Thread.currentThread().getId());

                    // The flag is forwarded unchanged; the per-instance listener decides whether
                    // it means loaded or failed.
                    ISDemandOnlyRewardedVideoListener listener = getRewardedListener(instanceId);
                    if (listener != null) {
                        listener.onRewardedVideoAvailabilityChanged(instanceId, bEnable);
                    }
                }

                @Override
                public void onRewardedVideoAdRewarded(String instanceId, Placement placement) {
                    AdLog.logMessage("[ironsource] onRewardedVideoAdRewarded for " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    ISDemandOnlyRewardedVideoListener listener = getRewardedListener(instanceId);
                    if (listener != null) {
                        listener.onRewardedVideoAdRewarded(instanceId, placement);
                    }
                }

                @Override
                public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError placeData) {
                    AdLog.logMessage("[ironsource] onRewardedVideoAdShowFailed for " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    ISDemandOnlyRewardedVideoListener listener = getRewardedListener(instanceId);
                    if (listener != null) {
                        listener.onRewardedVideoAdShowFailed(instanceId, placeData);
                    }
                }

                @Override
                public void onRewardedVideoAdClicked(String instanceId, Placement placement) {
                    AdLog.logMessage("[ironsource] onRewardedVideoAdClicked for " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    ISDemandOnlyRewardedVideoListener listener = getRewardedListener(instanceId);
                    if (listener != null) {
                        listener.onRewardedVideoAdClicked(instanceId, placement);
                    }
                }
            };

            AdLog.logMessage("[ironsource] setISDemandOnlyRewardedVideoListener");
            // From here on rewarded-video events reach this dispatcher.
            IronSource.setISDemandOnlyRewardedVideoListener(rewardedDispatcher);
        }
    }
}
