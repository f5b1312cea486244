/*
 * OkHttp interceptor that adds app, version, locale and platform headers to every request. For GET
 * requests it also adds the same values, plus optional extras, as query parameters before passing
 * the rebuilt request down the chain.
 */
package com.minovex.adsdk.network;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Version;

public class CommonParamsInterceptor implements Interceptor {
    private String appName;
    private String versionName;
    private String versionNum;
    private String countryCode;
    private String languageCode;
    private String abTestGroupId;
    private String mediaSource;
    private int interval;
    private int platformVersion;

    public CommonParamsInterceptor(String appName, String versionName, String versionNum, String countryCode, String languageCode, String abTestGroupId, String mediaSource, int interval, int platformVersion) {
        this.appName = appName;
        this.versionName = versionName;
        this.versionNum = versionNum;
        this.countryCode = countryCode;
        this.languageCode = languageCode;
        this.abTestGroupId = abTestGroupId;
        this.mediaSource = mediaSource;
        this.interval = interval;
        this.platformVersion = platformVersion;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();

        // Version.userAgent() is OkHttp's own agent string. The header becomes that string, a
        // space, then appName/versionName, for example "<okhttp agent> myapp/1.2.0".
        String defaultUserAgent = Version.userAgent();
        // addHeader appends rather than replaces, so a header the request already carries gains a
        // second value.
        requestBuilder.addHeader("User-Agent",defaultUserAgent + " " + appName + "/" + versionName)
                .addHeader("app", appName)
                .addHeader("version", versionName)
                .addHeader("versionNum", versionNum)
                .addHeader("country", countryCode)
                .addHeader("language", languageCode)
                .addHeader("apiVersion", "1")
                .addHeader("platform", "Android");

        // Only GET requests get the query parameters; other methods keep their URL and receive
        // just the headers.
        if ("GET".equals(originalRequest.method())){
            HttpUrl.Builder builder = originalRequest.url().newBuilder();
            // Both version and appVersion carry versionName. These parameters are appended after
            // any query the endpoint already set, such as configVersion.
            builder.addQueryParameter("app",appName)
                    .addQueryParameter("version",versionName)
                    .addQueryParameter("versionNum",versionNum)
                    .addQueryParameter("apiVersion","1")
                    .addQueryParameter("country",countryCode)
                    .addQueryParameter("language",languageCode)
                    .addQueryParameter("appVersion",versionName)
                    .addQueryParameter("abTestGroupId",abTestGroupId)
                    .addQueryParameter("platform", "Android");

            // Optional values are added only when set: mediaSource must be non-empty, and interval
            // and platformVersion must be above zero. For example, interval 0 is omitted, while 5
            // adds interval=5.
            if (!TextUtils.isEmpty(mediaSource)) {
                builder.addQueryParameter("media_source", mediaSource);
            }

            if (interval > 0) {
                builder.addQueryParameter("interval", interval+"");
            }

            if (platformVersion > 0) {
                builder.addQueryParameter("platform_version", platformVersion+"");
            }

            requestBuilder.url(builder.build());
        }
        Request newRequest = requestBuilder.build();

        // Continues the chain with the rewritten request; the response is returned unchanged.
        return chain.proceed(newRequest);
    }
}
