/*
 * Drives the banner placement inside the given container. showBanner makes the container visible
 * and shows the ad at once when content is loaded. Otherwise it installs a notify that shows the
 * ad after the next successful request, provided shown is still true. hideBanner removes that
 * notify and closes the ad. The disabled flag keeps the container from becoming visible again.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSetNotify;
import com.minovex.business.ads.AdConfig;

/**
 * The banner slot under the colour panel: shows the "banner01" placement in the container and
 * closes it on hide. Ad-free users get none, and once disabled (a VIP purchase) it stays hidden.
 */
public class BannerAdController {
    private static final String AD_ID = "banner01";
    private final ViewGroup container;
    /**
     * Set only by disableBanner and never reset.
     */
    private boolean disabled;
    /**
     * True from a showBanner that passes its checks until the next hideBanner; a request result
     * arriving after it turns false is dropped.
     */
    private boolean shown;

    public BannerAdController(Activity activity, ViewGroup bannerContainer) {
        this.container = bannerContainer;
    }

    public void showBanner() {
        // Visibility is set before the checks, so the container turns visible even when no ad
        // follows, unless disabled is set.
        setBannerVisibility(View.VISIBLE);
        IADGroupSet set = AdSdkManager.getInstance().getAdGroupSet(AD_ID);
        if (set == null || container == null || disabled || AdConfig.isAdDisabled()) {
            return;
        }
        shown = true;
        if (set.IsCanShowAD()) {
            set.ShowAD(container);
            return;
        }
        // This notify replaces any other on the set, including BaseAd dispatchers for the same id.
        set.SetNotify(new IADGroupSetNotify() {
            @Override
            public void onRequestFinish(IADGroupSet set, boolean ok) {
                if (ok && shown) set.ShowAD(container);
            }

            @Override
            public void onAdShow(IADGroupSet set, String taskId) {
            }

            @Override
            public void onAdClick(IADGroupSet set, String taskId) {
            }

            @Override
            public void onAdClose(IADGroupSet set, String taskId) {
            }

            @Override
            public void onAdReward(IADGroupSet set, String taskId, Object reward, String rewardType) {
            }
        });
        set.StartRequest();
    }

    public void hideBanner() {
        setBannerVisibility(View.GONE);
        IADGroupSet set = AdSdkManager.getInstance().getAdGroupSet(AD_ID);
        // Only a banner this controller started is closed; hiding before any show just changes
        // visibility.
        if (shown && set != null) {
            set.SetNotify(null);
            set.CloseAD();
        }
        shown = false;
    }

    public void disableBanner() {
        // Hides while disabled is still false; the order doesn't matter, since only VISIBLE is
        // blocked.
        hideBanner();
        disabled = true;
    }

    public void setBannerVisibility(int visibility) {
        // Once disabled, only VISIBLE is refused; GONE and INVISIBLE still apply.
        if (container != null && !(disabled && visibility == View.VISIBLE)) {
            container.setVisibility(visibility);
        }
    }
}
