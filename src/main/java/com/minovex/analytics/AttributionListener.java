/*
 * Handles the attribution callbacks set up in AnalyticsInitializer. Only a successful conversion
 * does anything: it forwards media source, site, campaign and attribution fields to
 * AttributionTracker. It also saves a non-empty media source under pref_media_source, which
 * AnalyzeTask reads for launch params. The other three callbacks are empty.
 */
package com.minovex.analytics;

import android.text.TextUtils;

import com.minovex.common.analyze.AppsflyListener;
import com.minovex.library.base.PrefsUtils;

import java.util.Map;

public class AttributionListener implements AppsflyListener {

    @Override
    public void onConversionDataSuccess(Map<String, String> dataMap) {
        if (dataMap == null)
            return;
        String mediaSource = dataMap.get("media_source");
        // An empty or missing media source with af_status "Organic" becomes "Organic".
        if (TextUtils.isEmpty(mediaSource) && "Organic".equals(dataMap.get("af_status"))) {
            mediaSource = "Organic";
        }
        // Only null becomes "OTHER". An empty string is passed on as it is but is not saved below.
        AttributionTracker.setMediaSource(mediaSource != null ? mediaSource: "OTHER");

        if (!TextUtils.isEmpty(mediaSource)) {
            PrefsUtils.put("pref_media_source", mediaSource);
        }

        String siteId = dataMap.get("af_siteid");
        if (siteId != null) {
            AttributionTracker.setSiteId(siteId);
        }
        String campaign = dataMap.get("campaign");
        if (campaign != null) {
            AttributionTracker.setCampaign(campaign);
        }
        AttributionTracker.trackAttribution(dataMap.get("af_status"), dataMap.get("campaign_id"), dataMap.get("adset_id"), dataMap.get("ad_id"), dataMap.get("cost_cents_USD"), dataMap.get("af_channel"));
    }

    @Override
    public void onConversionDataFail(String error) {

    }

    @Override
    public void onAppOpenAttribution(Map<String, String> dataMap) {

    }

    @Override
    public void onAppOpenAttributionFail(String error) {

    }
}
