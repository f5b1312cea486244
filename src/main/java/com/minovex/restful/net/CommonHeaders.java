/*
 * Supplies the headers that identify the app build, device API level, date and timezone.
 * buildHeaders feeds the client-wide interceptor in OkHttpClientFactory and sends apiVersion "2".
 * buildLocalizedHeaders also adds country and language, sends apiVersion "1", and is used by the
 * feedback request in RequestFactory. The interceptor calls addLanguageHeaders on every request.
 */
package com.minovex.restful.net;

import android.content.Context;
import android.os.Build;

import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.library.base.LanguageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Request;

final class CommonHeaders {
    /**
     * The date, timezone and SDK level are read when this is called, so any caller that keeps the
     * returned map keeps those values from then on.
     */
    static Map<String, String> buildHeaders(Context context) {
        String today = todayDate();
        String timezone = TimeZone.getDefault().getID();
        Map<String, String> headerMap = new HashMap();
        headerMap.put("User-Agent", userAgentString() + " com.coloringgame.artdesgin/1.19.4");
        headerMap.put("today", today);
        headerMap.put("app", "com.coloringgame.artdesgin");
        headerMap.put("version", "1.19.4");
        headerMap.put("versionNum", String.valueOf(553));
        headerMap.put("platform", "android");
        headerMap.put("apiVersion", "2");
        headerMap.put("timezone", timezone);
        return headerMap;
    }

    /**
     * Here the language comes from LanguageUtil, while addLanguageHeaders reads a string resource,
     * so the two language headers can come from different sources.
     */
    static Map<String, String> buildLocalizedHeaders(Context context) {
        String today = todayDate();
        String country = Locale.getDefault().getCountry();
        String language = LanguageUtil.getLanguage();
        String timezone = TimeZone.getDefault().getID();
        Map<String, String> headerMap = new HashMap();
        headerMap.put("User-Agent", userAgentString() + " com.coloringgame.artdesgin/1.19.4");
        headerMap.put("today", today);
        headerMap.put("app", "com.coloringgame.artdesgin");
        headerMap.put("version", "1.19.4");
        headerMap.put("versionNum", String.valueOf(553));
        headerMap.put("platform", "android");
        headerMap.put("country", country);
        headerMap.put("language", language);
        headerMap.put("apiVersion", "1");
        headerMap.put("timezone", timezone);
        return headerMap;
    }

    /**
     * Yields a string such as "android/28", to which both header builders append the app id and
     * version.
     */
    private static String userAgentString() {

        return "android/" + Build.VERSION.SDK_INT;
    }

    /**
     * The language and country are recomputed on every call, unlike the map built by buildHeaders.
     */
    public static void addLanguageHeaders(Request.Builder builder) {
        builder.addHeader("language", App.getInstance().getResources().getString(R.string.pbn_language_flag));
        builder.addHeader("country", Locale.getDefault().getCountry());
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe. Locale.US
     * keeps the eight yyyyMMdd digits ASCII, and the day follows the device's default timezone.
     */
    private static String todayDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return format.format(new Date(System.currentTimeMillis()));
    }
}
