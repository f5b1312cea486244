/*
 * Loads the A/B test config off the main thread. requestConfig settles the user's group, tries the
 * disk cache, then fetches the remote config and parses it into the shared AbTestState. The
 * listener in the options is answered through onProgressUpdate when the cached config is usable or
 * the fetch fails, and through onPostExecute otherwise. The fields status and useLocal are written
 * in the background and read on the main thread when those callbacks run. stop or detachListener
 * clears the listener so that later callbacks do nothing.
 */
package com.minovex.abtest.model;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.minovex.abtest.ABTestConfigManager;
import com.minovex.abtest.util.ConfigParser;
import com.minovex.abtest.util.HttpClient;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.LaunchAnalytics;
import com.minovex.business.ConfigAccessor;
import com.minovex.business.CountryUtils;
import com.minovex.library.base.NetworkUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Takes one AbTestOptions as its parameter and returns the same AbTestState instance given to the
 * constructor, filled in place.
 */
public class ABTestInitTask extends AsyncTask<AbTestOptions, Integer, AbTestState> {
    /**
     * stop sets this to null, and the callbacks check it before answering.
     */
    private AbTestOptions options;
    /**
     * Keeps the same options after stop, so the HTTP context and the cache write still have a
     * Context.
     */
    private AbTestOptions requestOptions;
    /**
     * True once a cached config was applied and the config manager also holds a scheme.
     */
    private boolean useLocal;

    public enum StatusType {
        SUCCESS,
        SUCCESS_USE_LOCAL,
        ERROR_PARSE,
        ERROR_FAILURE,
    }

    /**
     * Both progress codes lead to the same listener call in notifyProgress; they differ only in
     * where they are published.
     */
    private final int progressLocal = 1;
    private final int progressRemote = 2;

    private StatusType status;

    private AbTestState abTestConfig;


    /**
     * The state is shared with the caller and mutated by the background thread.
     */
    public ABTestInitTask(AbTestState abTestConfig) {
        this.abTestConfig = abTestConfig;
    }

    @Override
    protected AbTestState doInBackground(AbTestOptions... optionses) {
        return requestConfig(optionses);
    }

    /**
     * Only the first argument is used, so a call with no arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    protected AbTestState requestConfig(AbTestOptions... optionses) {
        this.options = optionses[0];
        this.requestOptions = optionses[0];
        AbTestOptions options = requestOptions;

        // Order matters: loadCachedConfig reads olderUser when there is no disk cache, and
        // applyUserTagGroup parses the groupId that loadConfig assigns.
        abTestConfig.setOlderUser(options.isOlderUser());
        abTestConfig.loadConfig(options.getContext());
        this.useLocal = abTestConfig.loadCachedConfig(options.getContext());

        if (useLocal) {
            // A cached config counts only if the manager can also return a scheme; otherwise the
            // run waits for the network like a first launch.
            useLocal = ABTestConfigManager.getInstance().getScheme(options.getContext()) != null;
        }

        if (useLocal) {
            // The listener is answered here, before any network work, with status SUCCESS_USE_LOCAL
            // and useLocal true.
            this.status = StatusType.SUCCESS_USE_LOCAL;
            publishProgress(progressRemote);
        }


        // Null means there was no network, the HTTP call failed, or the status was not 200.
        String raw = fetchRemoteConfig(options.getContext());

        if (raw == null) {
            Analytics.UserStatusEvents.logLoadConfig("network_error");
            LaunchAnalytics.setLoadConfig("network_error");
            this.status = StatusType.ERROR_FAILURE;
            // Reports the failure at once, unless the local config already answered the listener.
            // onPostExecute does not report it again.
            if (!useLocal) {
                publishProgress(progressLocal);
            }
        } else {
            // True means the response was rejected or an exception was thrown while applying it.
            boolean isParseError = parseResponse(raw);
            if (isParseError) {
                this.status = StatusType.ERROR_PARSE;
            } else {
                // On success the status marks whether the local config was used.
                this.status = useLocal ? StatusType.SUCCESS_USE_LOCAL : StatusType.SUCCESS;
                Analytics.UserStatusEvents.logLoadConfig("success");
                LaunchAnalytics.setLoadConfig("success");
            }
        }


        return abTestConfig;
    }

    /**
     * Skips the request entirely when no network is reported, which the caller logs as
     * network_error.
     */
    private String fetchRemoteConfig(Context context) {
        boolean hasNet = NetworkUtils.isNetworkAvailable(context);
        if (!hasNet) {
            return null;
        }

        String result = requestRemoteConfig();
        return result;
    }

    private String requestRemoteConfig() {

        // HashMap gives no fixed order, so the query parameters may appear in any order.
        Map<String, String> params = new HashMap<>();

        params.put("abTestGroupId", String.valueOf(abTestConfig.getGroupId()));
        params.put("version", sdkVersion());
        params.put("configVersion", configVersionOrZero(abTestConfig.getConfigVersion()));
        params.put("app", "a");
            String abtestCountry = CountryUtils.getCountry2();
            params.put("country", abtestCountry);
        String abtestLanguage = Locale.getDefault().getLanguage();
        // Example: country "hk" with a default language of "zh" sends language "zh_tw". A null
        // country matches neither test.
        if ("hk".equalsIgnoreCase(abtestCountry) ||"tw".equalsIgnoreCase(abtestCountry)) {
            abtestLanguage += "_tw";
        }
            params.put("language", abtestLanguage);

        // The HTTP context is static, so it is set before each request to add the app name and
        // version headers.
        HttpClient.setContext(requestOptions.getContext());
        String raw = HttpClient.httpGet(ConfigAccessor.getAbTestConfigUrl(), params);


        return raw;
    }



    /**
     * Sends "0" when no version is known or the force-refresh flag is set. Example: a cached
     * version "12" is sent as "12" unless that flag is on.
     */
    private String configVersionOrZero(String configVersion) {
        if (TextUtils.isEmpty(configVersion) || com.minovex.AppFlags.forceRefreshConfig) {
            return "0";
        }
        return configVersion;
    }

    /**
     * Passes the status and useLocal values as they are when the main thread runs this, not when
     * progress was published.
     */
    protected void notifyProgress(Integer... progress) {
        if (this.options != null && this.options.getListener() != null) {
            switch (progress[0]) {
                case progressLocal:
                case progressRemote:
                    options.getListener().onInitComplete(status, abTestConfig, useLocal);
                    break;
            }
        }
    }


    /**
     * Skipped when useLocal is true or on a network failure, because the progress callback already
     * delivered the result.
     */
    protected void notifyComplete(AbTestState result) {
        if (this.options != null && this.options.getListener() != null) {
            if (useLocal || status == StatusType.ERROR_FAILURE) {
                //如果用了本地，已经回调过结果了
                return;
            }
            // Reached only when no cached config was used and the network answered, so useLocal is
            // passed as false.
            options.getListener().onInitComplete(status, abTestConfig, false);
        }
    }

    /**
     * Returns true on error. Without a cached config, the remote version and data go into the
     * state before the value check, so the state can hold them even when true is returned. With a
     * cached config, the new response only reaches the disk cache during this run.
     */
    private boolean parseResponse(String raw) {
        boolean errorOccurs = false;

        try {
            JSONObject rawObj = ConfigParser.parseConfig(raw);
            if (rawObj == null) {
                return true;
            }

            if (!useLocal) {
                //当未使用本地存储的时候，先设置一次
                abTestConfig.setConfigVersion(rawObj.optString("configVersion"));
                abTestConfig.setConfig(rawObj.optJSONObject("data"));
            }

            // A config with no values is rejected and is not written to disk, so the previous
            // cache stays.
            if (!ABTestConfigManager.getInstance().hasAnyConfigValue(rawObj)) {
                Analytics.UserStatusEvents.logLoadConfig("data_error");
                LaunchAnalytics.setLoadConfig("data_error");
                return true;
            }

            // Stores the raw response text, not the parsed object; loadCachedConfig parses it
            // again through ConfigParser on a later run.
            abTestConfig.saveConfigCache(requestOptions, raw);
        } catch (Exception e) {
            errorOccurs = true;
        }

        return errorOccurs;
    }


    @Override
    protected void onPostExecute(AbTestState result) {
        notifyComplete(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        notifyProgress(values);
    }

    /**
     * Clearing options makes both callbacks skip the listener, even if the task still finishes.
     */
    public void stop() {
        detachListener();
        this.options = null;
    }

    public void detachListener() {
        if (this.options != null) {
            this.options.setListener(null);
        }
    }

    /**
     * Sent as the "version" query parameter.
     */
    private String sdkVersion() {
        return "1.19.4";
    }

}
