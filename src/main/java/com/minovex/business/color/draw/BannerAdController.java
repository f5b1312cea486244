package com.minovex.business.color.draw;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The banner slot under the colour panel. No banner placement is configured in this build, so the
 * slot only keeps its visibility; once disabled (a VIP purchase) it stays hidden.
 */
public class BannerAdController {
    private final ViewGroup container;
    private boolean disabled;

    public BannerAdController(Activity activity, ViewGroup bannerContainer) {
        this.container = bannerContainer;
    }

    public void showBanner() {
        setBannerVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        setBannerVisibility(View.GONE);
    }

    public void disableBanner() {
        hideBanner();
        disabled = true;
    }

    public void setBannerVisibility(int visibility) {
        if (container != null && !(disabled && visibility == View.VISIBLE)) {
            container.setVisibility(visibility);
        }
    }
}
