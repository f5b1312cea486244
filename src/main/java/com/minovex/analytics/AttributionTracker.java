/*
 * Stores install attribution and A/B test data as analytics user properties. Each public method
 * wraps its writes in a Runnable passed to Analytics.runWhenInitialized, so callers may invoke
 * these methods before analytics is set up; when the Runnable actually runs is decided by
 * Analytics.
 */
package com.minovex.analytics;

import android.text.TextUtils;

import com.minovex.common.analyze.AnalyzeTracker;

public class AttributionTracker {

    public static void setMediaSource(String mediaSource) {
        Analytics.runWhenInitialized(new Runnable() {
            @Override
            public void run() {
                Analytics.setUserProperty("media_source", mediaSource);
            }
        });
    }

    public static void setAbTest(String groupId, String language) {
        Analytics.runWhenInitialized(new Runnable() {
            @Override
            public void run() {
                Analytics.setUserProperty("abTestGroupId", groupId);
                Analytics.setUserProperty("abTestLanguage", language);
            }
        });
    }

    public static void setCampaign(String campaign) {
        Analytics.runWhenInitialized(new Runnable() {
            @Override
            public void run() {
                // Prefixes the value, so campaign "summer" is stored as "c_summer"; setSiteId does
                // the same with "s_".
                Analytics.setUserProperty("campaign", "c_" + campaign);
            }
        });
    }

    public static void setSiteId(String siteId) {
        Analytics.runWhenInitialized(new Runnable() {
            @Override
            public void run() {
                Analytics.setUserProperty("af_siteid","s_" + siteId);
            }
        });
    }

    public static void trackAttribution(String af_status, String campaign_id, String adset_id, String ad_id, String cost_cents_USD, String af_channel) {
        Analytics.runWhenInitialized(() -> sendAttribution(af_status, campaign_id, adset_id, ad_id, cost_cents_USD, af_channel));
    }

    /**
     * Writes through AnalyzeTracker rather than Analytics.setUserProperty, and only for arguments
     * that are non-empty; TextUtils.isEmpty is also true for null, so a missing value writes
     * nothing and leaves any earlier value of that property in place.
     */
    private static void sendAttribution(String af_status, String campaign_id, String adset_id, String ad_id, String cost_cents_USD, String af_channel) {
        if (!TextUtils.isEmpty(af_status)) {
            AnalyzeTracker.setUserProperty("af_status", af_status);
        }
        if (!TextUtils.isEmpty(campaign_id)) {
            AnalyzeTracker.setUserProperty("campaign_id", campaign_id);
        }
        if (!TextUtils.isEmpty(adset_id)) {
            AnalyzeTracker.setUserProperty("adset_id", adset_id);
        }
        if (!TextUtils.isEmpty(ad_id)) {
            AnalyzeTracker.setUserProperty("ad_id", ad_id);
        }
        if (!TextUtils.isEmpty(cost_cents_USD)) {
            AnalyzeTracker.setUserProperty("cost_cents_USD", cost_cents_USD);
        }
        if (!TextUtils.isEmpty(af_channel)) {
            AnalyzeTracker.setUserProperty("af_channel", af_channel);
        }
    }
}
