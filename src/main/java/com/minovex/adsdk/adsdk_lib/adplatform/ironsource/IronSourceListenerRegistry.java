package com.minovex.adsdk.adsdk_lib.adplatform.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.d.e;
import com.ironsource.mediationsdk.d.f;
import com.ironsource.mediationsdk.logger.b_2;
import com.ironsource.mediationsdk.model.k;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;

import java.util.HashMap;

// The SDK takes a single listener per ad type; these dispatch each callback to the listener registered for its instance id.
public class IronSourceListenerRegistry {
    /**
     * Created lazily on the first non-null listener. A null map means nothing has been registered
     * yet.
     */
    static HashMap<String, e> interstitialListeners;
    /**
     * Created and handed to the SDK once per process; later init calls leave it untouched.
     */
    static e interstitialDispatcher;

    static HashMap<String, f> rewardedListeners;
    static f rewardedDispatcher;

    /**
     * Safe to call repeatedly; each dispatcher is built and registered only on its first call.
     */
    public static void init() {
        registerInterstitialDispatcher();
        registerRewardedDispatcher();
    }

    /**
     * A null listener unregisters the id. A later put for the same id replaces the earlier entry,
     * so only the most recent wrapper for an id receives callbacks.
     */
    private static void putInterstitialListener(String instanceId, e listener) {
        if (listener != null) {
            if (interstitialListeners == null) {
                interstitialListeners = new HashMap<>();
            }
            interstitialListeners.put(instanceId, listener);
        } else {
            if (interstitialListeners != null) {
                interstitialListeners.remove(instanceId);
            }
        }
    }

    /**
     * Returns null both when no map exists yet and when the id is unknown.
     */
    private static e getInterstitialListener(String instanceId) {
        if (interstitialListeners == null) {
            return null;
        }

        synchronized (interstitialListeners) {
            return interstitialListeners.get(instanceId);
        }
    }

    /**
     * Passing null removes the entry for instanceId.
     */
    public static void setInterstitialListener(String instanceId, e listener) {
        putInterstitialListener(instanceId, listener);
    }

    private static void registerInterstitialDispatcher() {
        if (interstitialDispatcher == null) {
            // Every override follows one pattern: log with the thread id, look up the listener by
            // instance id, and forward the same arguments unchanged.
            interstitialDispatcher = new e() {
                @Override
                public void b(String instanceId, b_2 placeData) {
                    // The thread id is logged because nothing here assumes the main thread; most
                    // wrapper callbacks post to it themselves.
                    AdLog.logMessage("[ironsource] onInterstitialAdShowFailed " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    // Callbacks for ids with no registered listener are dropped silently.
                    e listener = getInterstitialListener(instanceId);
                    if (listener != null) {
                        listener.b(instanceId, placeData);
                    }
                }

                @Override
                public void e(String instanceId) {
                    AdLog.logMessage("[ironsource] onInterstitialAdShowFailed " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    e listener = getInterstitialListener(instanceId);
                    if (listener != null) {
                        listener.e(instanceId);
                    }
                }

                @Override
                public void a(String instanceId) {
                    AdLog.logMessage("[ironsource] onInterstitialAdReady for " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    e listener = getInterstitialListener(instanceId);
                    if (listener != null) {
                        listener.a(instanceId);
                    }
                }

                @Override
                public void a(String instanceId, b_2 placeData) {
                    AdLog.logMessage("[ironsource] onInterstitialAdLoadFailed " + instanceId +
                            ", thread = " + Thread.currentThread().getId());

                    e listener = getInterstitialListener(instanceId);
                    if (listener != null) {
                        listener.a(instanceId, placeData);
                    }
                }

                @Override
                public void b(String instanceId) {
                    AdLog.logMessage("[ironsource] onInterstitialAdOpened " + instanceId +
                            ", thread = " + Thread.currentThread().getId());

                    e listener = getInterstitialListener(instanceId);
                    if (listener != null) {
                        listener.b(instanceId);
                    }
                }

                @Override
                public void c(String instanceId) {
                    AdLog.logMessage("[ironsource] onInterstitialAdClosed " + instanceId +
                            ", thread = " + Thread.currentThread().getId());

                    e listener = getInterstitialListener(instanceId);
                    if (listener != null) {
                        listener.c(instanceId);
                    }
                }

                @Override
                public void d(String instanceId) {
                    AdLog.logMessage("[ironsource] onInterstitialAdShowSucceeded " + instanceId +
                            ", thread = " + Thread.currentThread().getId());

                    e listener = getInterstitialListener(instanceId);
                    if (listener != null) {
                        listener.d(instanceId);
                    }
                }
            };
            // Reached only on the first call, so the SDK receives this dispatcher exactly once.
            AdLog.logMessage("[ironsource] setISDemandOnlyInterstitialListener");
            IronSource.a(interstitialDispatcher);
        }
    }

    /**
     * Same rules as putInterstitialListener: null removes the entry, and a repeat id replaces the
     * earlier listener.
     */
    private static void putRewardedListener(String instanceId, f listener) {
        if (listener != null) {
            if (rewardedListeners == null) {
                rewardedListeners = new HashMap<>();
            }
            rewardedListeners.put(instanceId, listener);
        } else {
            if (rewardedListeners != null) {
                rewardedListeners.remove(instanceId);
            }
        }
    }

    private static f getRewardedListener(String instanceId) {
        if (rewardedListeners == null) {
            return null;
        }

        synchronized (rewardedListeners) {
            return rewardedListeners.get(instanceId);
        }
    }

    public static void setRewardedListener(String instanceId, f listener) {
        putRewardedListener(instanceId, listener);
    }

    private static void registerRewardedDispatcher() {
        if (rewardedDispatcher == null) {
            // Same lookup-and-forward pattern as the interstitial dispatcher, keyed by instance
            // id.
            rewardedDispatcher = new f() {
                @Override
                public void f(String instanceId) {
                    AdLog.logMessage("[ironsource] onRewardedVideoAdOpened for " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    f listener = getRewardedListener(instanceId);
                    if (listener != null) {
                        listener.f(instanceId);
                    }
                }

                @Override
                public void g(String instanceId) {
                    AdLog.logMessage("[ironsource] onRewardedVideoAdClosed for " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    f listener = getRewardedListener(instanceId);
                    if (listener != null) {
                        listener.g(instanceId);
                    }
                }

                @Override
                public void a(String instanceId, boolean bEnable) {
                    AdLog.logMessage("[ironsource] onRewardedVideoAvailabilityChanged for " + instanceId
                            + ", bEnable = " + bEnable
                            + ", thread = " + Thread.currentThread().getId());

                    // The availability flag is passed through as is. IronSourceRewardedVideo turns
                    // it into loaded or failed events.
                    f listener = getRewardedListener(instanceId);
                    if (listener != null) {
                        listener.a(instanceId, bEnable);
                    }
                }

                @Override
                public void a(String instanceId, k placement) {
                    AdLog.logMessage("[ironsource] onRewardedVideoAdRewarded for " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    f listener = getRewardedListener(instanceId);
                    if (listener != null) {
                        listener.a(instanceId, placement);
                    }
                }

                @Override
                public void c(String instanceId, b_2 placeData) {
                    AdLog.logMessage("[ironsource] onRewardedVideoAdShowFailed for " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    f listener = getRewardedListener(instanceId);
                    if (listener != null) {
                        listener.c(instanceId, placeData);
                    }
                }

                @Override
                public void b(String instanceId, k placement) {
                    AdLog.logMessage("[ironsource] onRewardedVideoAdClicked for " + instanceId
                            + ", thread = " + Thread.currentThread().getId());

                    f listener = getRewardedListener(instanceId);
                    if (listener != null) {
                        listener.b(instanceId, placement);
                    }
                }
            };

            // Reached only on the first call, so this dispatcher is also handed over once.
            AdLog.logMessage("[ironsource] setISDemandOnlyRewardedVideoListener");
            IronSource.a(rewardedDispatcher);
        }
    }
}
