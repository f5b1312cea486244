/*
 * Builds one launch status event from three parts that can arrive in any order: markAppStarted,
 * setParams and setLoadConfig. Each public method is synchronized on the class and calls
 * tryReport. tryReport logs the bundle only when all three flags are set and then clears
 * everything for the next launch. reset drops a partial launch without logging.
 */
package com.minovex.analytics;

import android.os.Bundle;

import com.minovex.library.base.GsonUtil;
import com.debug.log.Logger;

public final class LaunchAnalytics {

    private static boolean appStarted;
    /**
     * Created by whichever setter comes first, and cleared after each report or reset.
     */
    private static LaunchState state;
    /**
     * Set by setLoadConfig. paramsRecorded is the matching flag for setParams.
     */
    private static boolean tagRecorded;
    private static boolean paramsRecorded;

    /**
     * This calls tryReport, so if it arrives last the event is logged at once.
     */
    public static synchronized void markAppStarted() {
        appStarted = true;
        tryReport();
    }

    public static synchronized void reset() {
        state = null;
        tagRecorded = false;
        paramsRecorded = false;
        appStarted = false;
    }


    public static synchronized void setParams(LaunchParams launchParams) {
        // Created lazily because setLoadConfig may already have made the state, and its loadConfig
        // must be kept.
        if (state == null) {
            state = new LaunchState();
        }
        state.retentionDay = launchParams.retentionDay;
        state.bid = launchParams.bid;
        state.finishCount = launchParams.finishCount;
        state.premiumUser = launchParams.premiumUser;
        state.userTag = launchParams.userTag;
        state.mediaSource = launchParams.mediaSource;
        state.userCountry = launchParams.userCountry;
        state.extraKey = launchParams.extraKey;
        state.extraValue = launchParams.extraValue;
        state.imageGroupNum = launchParams.imageGroupNum;

        paramsRecorded = true;
        tryReport();
    }

    public static synchronized void setLoadConfig(String loadConfigValue) {
        if (state == null) {
            state = new LaunchState();
        }
        state.loadConfig = loadConfigValue;
        tagRecorded = true;
        tryReport();
    }

    /**
     * Runs only inside the synchronized callers, so it holds the class lock.
     */
    private static void tryReport() {
        if (appStarted && state != null && tagRecorded && paramsRecorded) {
            Bundle bundle = state.toBundle();
            Logger.info("ActLaunchAnl", GsonUtil.toJson(state));
            Analytics.UserStatusEvents.logStatusBundle(bundle);
            // Clearing the parts means a repeated setter on its own cannot log the same launch
            // twice.
            state = null;
            tagRecorded = false;
            paramsRecorded = false;
            appStarted = false;
        }
    }

    private static class LaunchState {
        int retentionDay;
        int finishCount;
        String premiumUser;
        String userTag;
        String mediaSource;
        String userCountry;
        String bid;
        String loadConfig;
        String extraKey;
        String extraValue;
        String imageGroupNum;

        Bundle toBundle() {
            Bundle bundle = new Bundle();

            // retention_day and count_finish_coloring are always written, with 0 when unset. Every
            // other key is left out when its value is null.
            bundle.putString("retention_day", String.valueOf(retentionDay));
            if (userTag != null) {
                bundle.putString("user_tag", userTag);
            }
            bundle.putString("count_finish_coloring", String.valueOf(finishCount));
            if (userCountry != null) {
                bundle.putString("user_country", userCountry);
            }
            if (premiumUser != null) {
                bundle.putString("premium_user", premiumUser);
            }
            if (mediaSource != null) {
                bundle.putString("media_source", mediaSource);
            }
            if (bid != null) {
                bundle.putString("bid", bid);
            }
            if (loadConfig != null) {
                bundle.putString("load_config", loadConfig);
            }
            if (imageGroupNum != null) {
                bundle.putString("imageGroupNum", imageGroupNum);
            }

            if (extraKey != null) {
                // A key with no value is written with an empty string. For example,
                // first_touch_notify is logged as "".
                if (extraValue == null) extraValue = "";
                bundle.putString(extraKey, extraValue);
            }
            return bundle;
        }
    }

    /**
     * Filled by AnalyzeTask and FirstOpenTracker; setParams copies each field into the pending
     * state.
     */
    public static class LaunchParams {
        int retentionDay;
        int finishCount;
        String premiumUser;
        String userTag;
        String mediaSource;
        String userCountry;
        String bid;
        String extraValue;
        String extraKey;
        String imageGroupNum;
    }
}
