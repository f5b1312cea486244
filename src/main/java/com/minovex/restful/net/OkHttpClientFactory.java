/*
 * Configures the shared OkHttp client. Every request gets a fixed header map plus language and
 * country headers computed per request. A 401 from a host containing "paint-api" triggers
 * user-expiry handling. A cookie jar limits cookies to sign-in and API traffic. One static
 * PersistentCookieStore, created lazily, backs every jar this class returns and is the store
 * clearCookieStore empties, so clients built at different times share saved cookies.
 */
package com.minovex.restful.net;

import android.content.Context;
import android.util.Log;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.cloud.user.UserManager;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpClientFactory {
    /**
     * Created on first use by createCookieJar or clearCookieStore and reused after that.
     */
    private static PersistentCookieStore cookieStore = null;

    public static OkHttpClient createClient(final Context context, boolean isDebug) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // build header
        final Map<String, String> commonHeaders = CommonHeaders.buildHeaders(context);
        if (isDebug) {
            Log.i("OkHttpClientFactory", "Common Header Generated");
            Log.i("OkHttpClientFactory", commonHeaders.toString());
        }
        // The header map is built once above, so its today and timezone values stay as they were
        // when the client was created. The header interceptor is added before the debug logger, so
        // the logged HEADERS include the headers it adds. The 401 check runs as a network
        // interceptor and so sees each response from the network.
        builder.addInterceptor(createHeaderInterceptor(commonHeaders))
                .addNetworkInterceptor(createUnauthorizedInterceptor())
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        builder.cookieJar(createCookieJar());
        if (isDebug) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            builder.addInterceptor(logging);
        }
        return builder.build();
    }

    private static Interceptor createUnauthorizedInterceptor() {
        return chain -> checkUnauthorized(chain);
    }

    /**
     * The 401 response is passed back unchanged after handleUserExpired. Responses from other
     * hosts only trigger the log warning.
     */
    private static Response checkUnauthorized(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();
        final Response proceeded = chain.proceed(request);
        if (proceeded.code() == 401) {
            Logger.warn("OkHttp", "interceptor HTTP CODE 401 !!");

            if (request.url().host().contains("paint-api")) {
                UserManager.handleUserExpired();
            }
        }
        return proceeded;
    }

    private static Interceptor createHeaderInterceptor(final Map<String, String> commonHeaders) {
        return chain -> addHeadersAndProceed(commonHeaders, chain);
    }

    /**
     * addHeader appends rather than replaces, so if the caller already set one of these headers it
     * keeps its value and a second value is added. Language and country are added after the common
     * map.
     */
    private static Response addHeadersAndProceed(Map map, Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> en = (Map.Entry) iterator.next();
            builder.addHeader(en.getKey(), en.getValue());
        }
        CommonHeaders.addLanguageHeaders(builder);
        return chain.proceed(builder.build());
    }


    /**
     * The check runs on the full URL string, so a query string after sign_in stops it from
     * matching.
     */
    private static boolean isSignInUrl(String url) {

        if (url.endsWith("sign_in")) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the contains test in checkUnauthorized, this requires the host to begin with
     * "paint-api".
     */
    private static boolean isApiHost(HttpUrl url) {

        if (url.host().startsWith("paint-api")) {
            return true;
        }
        return false;
    }

    /**
     * Creates the store first if needed, so persisted cookies can be cleared before any client has
     * been built.
     */
    public static void clearCookieStore() {
        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(App.getInstance());
        }
        cookieStore.removeAll();
    }

    private static CookieJar createCookieJar() {
        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(App.getInstance());
        }
        return new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                // Empty lists are ignored. Cookies are kept only when the full URL ends in
                // sign_in, so Set-Cookie headers from every other endpoint are dropped.
                if (cookies.size() == 0) {
                    return;
                }

                if (isSignInUrl(url.toString())) {
                    for (Cookie cookie : cookies) {
                        cookieStore.add(url, cookie);
                    }
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                // Saved cookies are sent only to hosts starting with "paint-api"; every other host
                // gets an empty list.
                if (isApiHost(url)) {
                    return cookieStore.get(url);
                } else {
                    return Collections.emptyList();
                }
            }
        };
    }
}
