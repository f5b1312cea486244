/*
 * Routes Unity Ads events to per-placement listeners. initialize starts the SDK with one listener
 * that logs every event, looks up the listener registered through setListener for that event's
 * placement id, and forwards the call only if one is found. The placement map is static and shared
 * by all callers, so a later setListener for the same id replaces the earlier one.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.unity;

import android.app.Application;
import android.content.Context;

import com.minovex.adsdk.adsdk_lib.adplatform.ProxyActivity;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;

// Forwards the single Unity Ads listener to the listener registered for each placement.
public class UnityAdsRouter {

    public static void initialize(Application my, Context ctx, String gameId, boolean testMode) {
        // The SDK receives this ProxyActivity, attached to the given application and context, as
        // its activity argument.
        ProxyActivity proxy = new ProxyActivity();
        proxy.attachHost(my, ctx);
        UnityAds.initialize(proxy, gameId, new IUnityAdsListener() {
            public void onUnityAdsReady(String s) {
                AdLog.logMessage("[unity] onUnityAdsReady for " + s);
                // Events for placements with no registered listener are only logged, here and in
                // the three callbacks below.
                IUnityAdsListener l = getListener(s);
                if(l != null) {
                    l.onUnityAdsReady(s);
                }
            }

            public void onUnityAdsStart(String s) {
                AdLog.logMessage("[unity] onUnityAdsStart for " + s);
                IUnityAdsListener l = getListener(s);
                if(l != null) {
                    l.onUnityAdsStart(s);
                }
            }

            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                AdLog.logMessage("[unity] onUnityAdsFinish for " + s);
                IUnityAdsListener l = getListener(s);
                if(l != null) {
                    l.onUnityAdsFinish(s, finishState);
                }
            }

            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                AdLog.logMessage("[unity] onUnityAdsError for " + s);
                IUnityAdsListener l = getListener(s);
                if(l != null) {
                    l.onUnityAdsError(unityAdsError, s);
                }
            }
        }, testMode);

    }

    /**
     * Created on the first setListener call; until then it stays null, which getListener treats as
     * no listener for any placement.
     */
    private static HashMap<String, IUnityAdsListener> listeners;

    public static void setListener(String zone, IUnityAdsListener l) {
        if(listeners == null) {
            listeners = new HashMap<>();
        }

        // Removing first means that passing null unregisters the placement instead of storing a
        // null value.
        listeners.remove(zone);
        if(l != null) {
            listeners.put(zone, l);
        }
    }

    private static IUnityAdsListener getListener(String zone) {
        if(listeners == null) {
            return null;
        }
        return listeners.get(zone);
    }
}
