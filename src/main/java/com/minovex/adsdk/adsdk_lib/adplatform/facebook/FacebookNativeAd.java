/*
 * Loads a Facebook native ad and lays its fields into a caller-supplied layout. displayView
 * registers a test device if one is found, creates a fresh NativeAd and starts loading it with a
 * listener that relays SDK callbacks to the base controller's notify methods. buildView inflates
 * layoutId into the parent container, fills whichever title, body, call-to-action, AdChoices, icon
 * and media views the layout contains, and registers the media view for interaction. detachView
 * clears the old container and destroys the current ad. buildView reads the shared nativeAd field
 * without a null check, so it relies on displayView having created it.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.coloringgame.artdesgin.R;
import com.minovex.adsdk.adsdk_lib.impl.view.BaseAdController;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAd extends BaseAdController {

    private NativeAd nativeAd;
    private String placementId;
    private int layoutId;

    public FacebookNativeAd(Context context, String placementId, int layoutId) {
        super(context);
        this.placementId = placementId;
        this.layoutId = layoutId;
    }

    @Override
    protected void detachView(View oldView) {
        // Unregister last ad
        if (oldView != null) {
            // oldView must be a ViewGroup; its children are removed before the ad is destroyed.
            ViewGroup nativeAdContainer = (ViewGroup) oldView;
            nativeAdContainer.removeAllViews();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // Reset so that the next display creates a new NativeAd instead of touching a destroyed
        // one.
        nativeAd = null;
    }

    @Override
    protected View buildView(Context context, View parent, String adSize) {
        final ViewGroup container = (ViewGroup) parent;
        // Clearing first keeps only one inflated layout in the container across repeated builds.
        container.removeAllViews();
        // attachToRoot is false so that the inflated view is added explicitly on the next line.
        View adView = LayoutInflater.from(context).inflate(layoutId, container, false);
        container.addView(adView);

        // Create native UI using the ad metadata.
        TextView tvTitle = adView.findViewById(R.id.adTitleTv);
        // Any of these lookups returns null when the layout omits that id, so each view is
        // null-checked before use.
        TextView tvDesc = adView.findViewById(R.id.adDescTv);
        MediaView imageView = adView.findViewById(R.id.adMediaView);
        Button btnCta = adView.findViewById(R.id.adBtn);
        AdIconView iconImg = adView.findViewById(R.id.adIconImg);
        TextView tvChoices =  adView.findViewById(R.id.adChoices);

        if (tvChoices != null) {
            tvChoices.setText(nativeAd.getAdChoicesText());
        }

        // Set the Text.
        if (nativeAd.hasCallToAction() && btnCta != null) {
            btnCta.setVisibility(Button.VISIBLE);
            btnCta.setText(nativeAd.getAdCallToAction());
        } else if (btnCta != null) {
            btnCta.setVisibility(Button.GONE);
        }

        if (tvTitle != null) {
            tvTitle.setText(nativeAd.getAdvertiserName());
        }

        if (tvDesc != null) {
            tvDesc.setText(nativeAd.getAdBodyText());
        }
        // Registration happens only when the layout has a media view; the button, if present, is
        // the only extra clickable view, and the icon is passed only when the layout includes one.
        if (imageView != null) {
            List<View> clickableViews = new ArrayList<>();
            if (btnCta != null) clickableViews.add(btnCta);
            if (iconImg != null) {
                nativeAd.registerViewForInteraction(adView, imageView, iconImg, clickableViews);
            } else {
                nativeAd.registerViewForInteraction(adView, imageView, clickableViews);
            }
        }

        // Returns the parent container rather than the inflated child.
        return container;
    }

    @Override
    protected boolean allowsEmptyView() {
        return true;
    }

    @Override
    protected void displayView(View view) {
        // A non-empty device id from FacebookUtils is registered as a test device before the load
        // starts.
        String testId = FacebookUtils.getDeviceId(context);
        if (!TextUtils.isEmpty(testId)) {
            FacebookUtils.addTestDevice(testId);
        }

        // A new NativeAd bound to the application context replaces the field on every display.
        nativeAd = new NativeAd(context.getApplicationContext(), placementId);
        nativeAd.setAdListener(createListener());
        nativeAd.loadAd();
    }

    public void bindAd(View parent) {
        // Hands the parent view and the stored placement id to the base initView.
        initView(parent, placementId);
    }

    private NativeAdListener createListener() {
        return new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                notifyError(adError.getErrorMessage(), adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                notifyLoaded();
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            // A click is reported as both clicked and closed, in that order.
            @Override
            public void onAdClicked(Ad ad) {
                notifyClicked();
                notifyClosed();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Impressions are reported through notifyReward.
                notifyReward();
            }
        };
    }
}
