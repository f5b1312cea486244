/*
 * Builds a Retrofit client for the ad configuration service and issues the fetch. The builder
 * fills unset fields from device info and AdConfigPrefs, picks the test or release host by debug
 * mode, and wires an OkHttp client whose interceptor stamps common headers and query values on
 * each call. fetchADConfig then reports an adsdk_init analytics event through the listener. It
 * returns the Observable of the version-one or version-two endpoint, whose network work runs on
 * the RxJava io scheduler once subscribed.
 */
package com.minovex.adsdk.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.AdConfigPrefs;
import com.minovex.adsdk.AdLog;
import com.minovex.adsdk.config.ConfigEventListener;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Holds the built Retrofit instance plus the country, channel, install days and system version
 * that are reported in the init event.
 */
public class AdConfigRequest {
    private Retrofit retrofit;
    private boolean useV2Api;
    private String country;
    private String channel;
    private int liveDays;
    private int sysVersion;

    /**
     * Every field is optional; build() substitutes a default for each string left empty and each
     * number left at zero or below.
     */
    public static class AdConfigRequestBuilder {
        private Context context;
        private String releaseHost;
        private String testHost;
        private String appName;
        private String versionName;
        private String versionCode;
        private String countryCode;
        private String languageCode;
        private long timeoutSeconds;
        private boolean debugMode;
        private String mediaSource;
        private boolean useV2Api;
        private String channel;
        private int liveDays;
        private int sdkVersion;

        public AdConfigRequestBuilder(Context context) {
            this.context = context;
        }

        public AdConfigRequestBuilder setReleaseHost(String releaseHost) {
            this.releaseHost = releaseHost;
            return this;
        }

        public AdConfigRequestBuilder setTestHost(String testHost) {
            this.testHost = testHost;
            return this;
        }

        public AdConfigRequestBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public AdConfigRequestBuilder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public AdConfigRequestBuilder setVersionCode(String versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public AdConfigRequestBuilder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public AdConfigRequestBuilder setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public AdConfigRequestBuilder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public AdConfigRequestBuilder setMediaSource(String mediaSource) {
            this.mediaSource = mediaSource;
            return this;
        }

        public AdConfigRequestBuilder setUseV2Api(boolean useV2Api) {
            this.useV2Api = useV2Api;
            return this;
        }

        public AdConfigRequest build() {
            // Sets the static AdLog switch, so building with debug mode on or off changes logging
            // for everything that reads it.
            AdLog.enabled = debugMode;

            if (TextUtils.isEmpty(appName)) {
                appName = DeviceInfo.getPackageName(context);
            }

            if (TextUtils.isEmpty(versionName)) {
                versionName = DeviceInfo.getVersionName(context);
            }

            if (TextUtils.isEmpty(versionCode)) {
                versionCode = DeviceInfo.getVersionCode(context);
            }

            if (TextUtils.isEmpty(countryCode)) {
                // Country falls back to the SIM country and then to the default locale, as
                // DeviceInfo.getSimCountry does.
                countryCode = DeviceInfo.getSimCountry(context);
            }

            if (TextUtils.isEmpty(languageCode)) {
                languageCode = DeviceInfo.getLanguage2();
            }

            // The release and test hosts default to fixed service roots when they are not set.
            if (TextUtils.isEmpty(releaseHost)) {
                releaseHost = "https://matrix.config-server.example/";
            }

            if (TextUtils.isEmpty(testHost)) {
                testHost = "https://testmatrix.config-server.example/";
            }

            // Zero means unset and becomes 15 seconds, which is applied below to the connect, read
            // and write timeouts alike.
            if (timeoutSeconds == 0) {
                timeoutSeconds = 15;
            }

            // A value of zero or below means unset and takes the device API level, for example 33
            // on an Android 13 device.
            if (sdkVersion <= 0) {
                sdkVersion = android.os.Build.VERSION.SDK_INT;
            }

            // Runs on every build, before the install-day lookup just below.
            AdConfigPrefs.recordInstallTime(context);

            if (liveDays <= 0) {
                liveDays = AdConfigPrefs.getInstallDays(context);
            }

            // Channel comes from the stored attribution source; if that is empty too, the literal
            // "unknown" is used.
            if (TextUtils.isEmpty(channel)) {
                channel = AdConfigPrefs.readAttributionSource(context);
                if (TextUtils.isEmpty(channel)) {
                    channel = "unknown";
                }
            }

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BODY logs full request and response bodies only in debug mode; NONE keeps the
            // logging interceptor silent otherwise.
            if (debugMode) {
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);
            }

            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // retryOnConnectionFailure lets OkHttp retry on connectivity problems. The
            // interceptor's arguments are positional: mediaSource fills its abTestGroupId
            // parameter, channel fills mediaSource, and liveDays fills interval.
            clientBuilder.retryOnConnectionFailure(true)
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .addInterceptor(new CommonParamsInterceptor(appName, versionName, versionCode, countryCode, languageCode, mediaSource, channel, liveDays, sdkVersion));


            // The scheduler-aware call adapter subscribes every returned Observable on
            // Schedulers.io(), and the scalars converter delivers the response body as a plain
            // String. Because the API paths start with "/", they resolve from the host root, so
            // any path on the base URL is dropped.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(debugMode ? testHost : releaseHost)
                    .client(clientBuilder.build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(io.reactivex.schedulers.Schedulers.io()))
                    .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                    .build();

            return new AdConfigRequest(retrofit, useV2Api, countryCode, channel, liveDays, sdkVersion);
        }
    }

    /**
     * Only build() creates instances, passing in the values it has resolved.
     */
    private AdConfigRequest(Retrofit retrofit, boolean useV2Api, String country, String channel, int liveDays, int sysVersion) {
        this.retrofit = retrofit;
        this.useV2Api = useV2Api;
        this.country = country;
        this.channel = channel;
        this.liveDays = liveDays;
        this.sysVersion = sysVersion;
    }

    public Observable<String> fetchADConfig(String version, ConfigEventListener listener) {
        // A new API proxy is created on each call from the shared Retrofit instance.
        AdConfigApi api = retrofit.create(AdConfigApi.class);
        // The adsdk_init event is sent when this method is called, not when the returned
        // Observable is subscribed. Numbers are sent as strings, so liveDays 3 becomes "3".
        if (listener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("user_nation", country);
            bundle.putString("user_live_days", liveDays+"");
            bundle.putString("user_channel", channel);
            bundle.putString("user_sys_version", sysVersion+"");
            listener.sendEvent("adsdk_init", bundle);
        }

        // the flag selects the /matrix/v2/adconfig endpoint, otherwise /matrix/adconfig is used
        if (useV2Api) {
            return api.fetchADConfigV2(version);
        } else {
            return api.fetchADConfig(version);
        }
    }


}
