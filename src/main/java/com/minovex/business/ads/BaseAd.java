/*
 * Keeps a static map from placement id to the BaseAd handles listening to it. bindNotify adds a
 * handle and installs a fresh Dispatcher on the placement's set. The Dispatcher reads the list
 * when each event arrives, so handles bound or unbound later still count. Subclasses override the
 * protected onAd hooks, and the base versions call the optional listeners.
 */
package com.minovex.business.ads;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSetNotify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-side handle of one ad placement. Several handles may listen to the same placement: the
 * placement holds one notify, which passes each event to every bound handle.
 */
public class BaseAd {
    public interface Callback2<T> {
        void action(T p);
    }

    /**
     * Shared by all handles and dispatchers; a plain HashMap with no locking.
     */
    private static final Map<String, List<BaseAd>> bound = new HashMap<>();

    public String adId;
    /** Each gets the id of the ad task that sent the event. */
    public Callback2<String> showListener;
    public Callback2<String> clickListener;
    public Callback2<String> closeListener;

    public BaseAd(String adId) {
        this.adId = adId;
    }

    public IADGroupSet getGroupSet() {
        return AdSdkManager.getInstance().getAdGroupSet(adId);
    }

    /**
     * True only when the placement's set exists and reports that it can show an ad.
     */
    public boolean isReady(boolean allowExpired) {
        IADGroupSet set = getGroupSet();
        return set != null && set.IsCanShowAD();
    }

    public static boolean isAdShowing(String adId) {
        IADGroupSet set = AdSdkManager.getInstance().getAdGroupSet(adId);
        return set != null && set.IsShowing();
    }

    /**
     * The contains check makes a repeated bind harmless. The new Dispatcher replaces whatever
     * notify the set had before, including one installed elsewhere for the same id.
     */
    public void bindNotify() {
        List<BaseAd> list = bound.get(adId);
        if (list == null) {
            list = new ArrayList<>();
            bound.put(adId, list);
        }
        if (!list.contains(this)) {
            list.add(this);
        }
        IADGroupSet set = getGroupSet();
        if (set != null) {
            set.SetNotify(new Dispatcher(adId));
        }
    }

    /**
     * Only removes the handle; the Dispatcher stays on the set and just finds one handle fewer.
     */
    public void unbindNotify() {
        List<BaseAd> list = bound.get(adId);
        if (list != null) {
            list.remove(this);
        }
    }

    /** Drops every handle bound to the placement and closes what it shows. */
    protected static void close(String adId) {
        // Because the list is removed before CloseAD, any close event raised by closing reaches no
        // handle, so close listeners don't run.
        bound.remove(adId);
        IADGroupSet set = AdSdkManager.getInstance().getAdGroupSet(adId);
        if (set != null) {
            set.CloseAD();
        }
    }

    protected void onAdShow(String taskId) {
        if (showListener != null) showListener.action(taskId);
    }

    protected void onAdClick(String taskId) {
        if (clickListener != null) clickListener.action(taskId);
    }

    protected void onAdClose(String taskId) {
        if (closeListener != null) closeListener.action(taskId);
    }

    /**
     * Does nothing here, and the SDK's reward value and type are not passed on; RewardedAd
     * overrides it to note the reward.
     */
    protected void onAdReward(String taskId) {
    }

    private static class Dispatcher implements IADGroupSetNotify {
        final String adId;

        Dispatcher(String adId) {
            this.adId = adId;
        }

        /**
         * Returns a copy, so a listener that unbinds during dispatch can't disturb the loop; an id
         * with no list gives an empty one.
         */
        private List<BaseAd> ads() {
            List<BaseAd> list = bound.get(adId);
            return list == null ? new ArrayList<BaseAd>() : new ArrayList<>(list);
        }

        /**
         * Request results are ignored; only show, click, close and reward events reach the
         * handles.
         */
        @Override
        public void onRequestFinish(IADGroupSet set, boolean ok) {
        }

        @Override
        public void onAdShow(IADGroupSet set, String taskId) {
            for (BaseAd ad : ads()) ad.onAdShow(taskId);
        }

        @Override
        public void onAdClick(IADGroupSet set, String taskId) {
            for (BaseAd ad : ads()) ad.onAdClick(taskId);
        }

        @Override
        public void onAdClose(IADGroupSet set, String taskId) {
            for (BaseAd ad : ads()) ad.onAdClose(taskId);
        }

        @Override
        public void onAdReward(IADGroupSet set, String taskId, Object reward, String rewardType) {
            for (BaseAd ad : ads()) ad.onAdReward(taskId);
        }
    }
}
