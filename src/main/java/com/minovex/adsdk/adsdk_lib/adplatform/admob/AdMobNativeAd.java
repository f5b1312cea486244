/*
 * Loads one AdMob unified native ad and renders it into a caller's container using a
 * caller-supplied layout. displayView starts an AdLoader whose callback stores the ad and whose
 * listener reports load, failure and user events to the base controller. renderAd then goes
 * through the base initView to buildView, which inflates the layout and fills it from the stored
 * ad. detachView destroys both the view and the ad, so showing again needs a fresh load.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.admob;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.minovex.adsdk.adsdk_lib.AdResourceIds;
import com.minovex.adsdk.adsdk_lib.impl.view.BaseAdController;

public class AdMobNativeAd extends BaseAdController {

    private String adUnitId;
    private int layoutResId;

    private UnifiedNativeAdView nativeAdView;
    private UnifiedNativeAd nativeAd;

    private String testDeviceId;


    public AdMobNativeAd(Context context, String adUnitId, int layoutResId) {
        super(context);
        this.adUnitId=adUnitId;
        this.layoutResId=layoutResId;
    }

    @Override
    protected void detachView(View view) {
        // Removes the ad view from whatever parent holds it before destroying it, then clears both
        // fields so a stale ad is not rendered again.
        if(nativeAdView!=null){
            ViewGroup container = (ViewGroup) nativeAdView.getParent();
            if (container != null)
                container.removeView(nativeAdView);
        }
        if(nativeAdView!=null)
            nativeAdView.destroy();
        if(nativeAd!=null)
            nativeAd.destroy();
        nativeAdView = null;
        nativeAd = null;
    }

    @Override
    protected View buildView(Context context, View container, String adUnitId) {
        ViewGroup parentView = (ViewGroup) container;
        // Any earlier content in the container, including a previous ad view, is cleared first.
        parentView.removeAllViews();
        LayoutInflater inflater=LayoutInflater.from(context);
        // Inflating with the parent but without attaching gives the root the container's layout
        // params; it is added explicitly after the type check.
        View view=inflater.inflate(layoutResId,parentView,false);
        if(!(view instanceof UnifiedNativeAdView)){
            throw new RuntimeException("error, adMob native layout root must is UnifiedNativeAdView");
        }
        nativeAdView = (UnifiedNativeAdView) view;
        parentView.addView(nativeAdView);

        // Each child view is optional: a missing id yields null, and that asset is then not
        // registered or filled.
        MediaView mediaView = (MediaView) nativeAdView.findViewById(AdResourceIds.Id.adMediaView);
        TextView descTv = (TextView) nativeAdView.findViewById(AdResourceIds.Id.adDescTv);
        TextView titleTv = (TextView) nativeAdView.findViewById(AdResourceIds.Id.adTitleTv);
        ImageView imageView = (ImageView) nativeAdView.findViewById(AdResourceIds.Id.adIconImg);
        Button adBtn = (Button) nativeAdView.findViewById(AdResourceIds.Id.adBtn);

        nativeAdView.setMediaView(mediaView);
        // nativeAd must already hold a loaded ad here, since the asset lookups below dereference
        // it.
        nativeAdView.setNativeAd(nativeAd);

        // The icon is bound only when both the image view and an icon asset exist, because getIcon
        // can return null.
        if (imageView != null && nativeAd.getIcon() != null) {
            nativeAdView.setIconView(imageView);
            imageView.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        if (titleTv != null) {
            nativeAdView.setHeadlineView(titleTv);
            titleTv.setText(nativeAd.getHeadline());
        }
        if (descTv != null) {
            nativeAdView.setBodyView(descTv);
            descTv.setText(nativeAd.getBody());
        }
        if (adBtn != null) {
            nativeAdView.setCallToActionView(adBtn);
            adBtn.setText(nativeAd.getCallToAction());
        }

        return nativeAdView;
    }

    @Override
    protected boolean allowsEmptyView() {
        return true;
    }

    @Override
    protected void displayView(final View realView) {
        // The loaded ad arrives through forUnifiedNativeAd and is only stored. Events go through
        // the listener from createAdListener, so loading never renders anything by itself.
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd((unifiedNativeAd) -> setNativeAd(unifiedNativeAd))
                .withAdListener(createAdListener())
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        AdRequest.Builder builder = new AdRequest.Builder();
        if(!TextUtils.isEmpty(testDeviceId)){
            builder.addTestDevice(testDeviceId);
        }
        adLoader.loadAd(builder.build());
    }

    private void setNativeAd(UnifiedNativeAd unifiedNativeAd) {
        this.nativeAd=unifiedNativeAd;
    }

    /**
     * Call after a successful load; it passes att and the unit id to the base initView, which
     * builds the view inside att through buildView.
     */
    public void renderAd(View att){
        initView(att,adUnitId);
    }

    /**
     * Maps AdMob events to base notifications: a failure carries the code and its text, opening
     * reports both a click and an impression, an AdMob impression reports a reward, and
     * onAdClicked reports nothing.
     */
    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                notifyLoaded();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                String err = AdMobUtils.getErrorMessage(error);
                notifyError(err,error);
            }
            @Override
            public void onAdOpened() {
                notifyClicked();
                notifyImpression();
            }
            @Override
            public void onAdLeftApplication() {
                notifyExpanded();
            }
            @Override
            public void onAdClosed() {
                notifyClosed();
            }
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdImpression() {
                notifyReward();
            }
        };
    }


}
