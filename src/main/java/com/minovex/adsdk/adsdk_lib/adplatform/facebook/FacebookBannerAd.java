/*
 * Wraps a Facebook AdView as a banner in the BaseAdView lifecycle. The constructor passes the
 * placement to the base class's loadAd. buildView creates the AdView at the size that
 * bannerSize.createAd returns, and addToContainer attaches a listener that relays error, load and
 * click callbacks to the base notify methods. displayView starts the Facebook load, and
 * releaseView detaches the listener before destroying the view. addToContainer, displayView and
 * releaseView dereference adView4 without a null check, so they rely on buildView having run
 * first; pauseAutoRefresh checks for null.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.facebook;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.minovex.adsdk.adsdk_lib.impl.view.BaseAdView;

public class FacebookBannerAd extends BaseAdView {

    /**
     * Assigned only in buildView and null until then.
     */
    AdView adView4;

    public FacebookBannerAd(Context context, String placementId, AdSize2 bannerSize) {
        super(context, bannerSize);
        loadAd(placementId);
    }

    @Override
    protected View buildView(Context context, String placementId, AdSize2 bannerSize) {
        // The cast holds only when bannerSize.createAd returns a Facebook AdSize, as
        // FacebookBannerSize does.
        com.facebook.ads.AdSize adSize = (com.facebook.ads.AdSize) bannerSize.createAd();
        adView4 = new AdView(context, placementId, adSize);
        return adView4;
    }

    @Override
    protected void addToContainer(View view) {
        adView4.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                notifyError(adError.getErrorMessage(), adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                notifyLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                notifyClicked();
            }

            // Impressions are not forwarded to the base class.
            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    @Override
    protected void displayView(View view) {
        adView4.loadAd();
    }

    @Override
    protected void onShow(View view) {
    }

    @Override
    protected void onHide(View view) {
    }

    @Override
    protected void releaseView(View view) {
        // Clearing the listener before destroy detaches this object from any later SDK callback.
        adView4.setAdListener(null);
        adView4.destroy();
    }

    /**
     * Checks for null because this may be called before buildView has created the view.
     */
    public void pauseAutoRefresh() {
        if (adView4 != null) {
            adView4.disableAutoRefresh();
        }
    }
}
