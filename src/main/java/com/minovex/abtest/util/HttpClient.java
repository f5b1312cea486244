/*
 * Sends GET requests with a query string built from a map and returns the body as a string, or
 * null on a non-200 status or any exception. openConnection2 sets timeouts and headers for locale,
 * time zone and the current date. When setContext has supplied a Context, it also adds the package
 * name and app version. That Context sits in one static field shared by all callers, so the most
 * recent setContext applies to every later request.
 */
package com.minovex.abtest.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

public class HttpClient {
    private static Context appContext;

    static public void setContext(Context context) {
        appContext = context;
    }

    /**
     * 发送 GET 请求，失败时返回 null
     */
    public static String httpGet(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder sb = new StringBuilder(url)
                    .append("?")
                    .append(buildQuery(params, "UTF-8"));
            conn = openConnection2(sb.toString(), "GET");
            String requestResult = readResponse(conn);
            return requestResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Values are URL-encoded but keys are not. A null value makes URLEncoder throw, and httpGet
     * then returns null. A null or empty map gives an empty string.
     */
    public static String buildQuery(Map<String, String> params, String charset) throws Exception {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(entry.getKey()).append("=");
                builder.append(URLEncoder.encode(entry.getValue(), charset)).append("&");
            }
            if (builder.length() > 0) {
                // Drops the trailing '&' left by the loop.
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    public static String readResponse(HttpURLConnection conn) throws Exception {
        int code = conn.getResponseCode();
        // Any other status, including other 2xx codes, returns null without reading the body.
        if (code == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = conn.getInputStream();
            String result = readStream(conn, inputStream);
            return result;
        }
        return null;
    }

    private static String readStream(HttpURLConnection conn, InputStream inputStream) throws Exception {
        String cookieval = conn.getHeaderField("set-cookie");
        if (cookieval != null && cookieval.trim().length() != 0) {
        }
        String encoding = conn.getContentEncoding();
        // The request sets Accept-Encoding itself, so a gzip body arrives compressed and is
        // unwrapped here before decoding.
        if ("gzip".equals(encoding)) {
            inputStream = new GZIPInputStream(inputStream);
        }
        return IoUtils.readString(inputStream, "UTF-8");
    }

    public static HttpURLConnection openConnection2(String urlStr, String method) throws Exception {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Waits 10 seconds to connect and 15 seconds between reads; a timeout throws, and httpGet
        // returns null.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod(method);
        conn.setRequestProperty("Accept-Encoding", "gzip");
        conn.setRequestProperty("platform", "android");
        conn.setRequestProperty("country", Locale.getDefault().getCountry());
        conn.setRequestProperty("language", Locale.getDefault().getLanguage());
        conn.setRequestProperty("apiVersion", "1");
        conn.setRequestProperty("timezone", TimeZone.getDefault().getID());
        // Locale.US keeps the eight-digit year-month-day value in ASCII digits; the date uses the
        // device's default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String dateString = dateFormat.format(new Date(System.currentTimeMillis()));
        conn.setRequestProperty("today", dateString);

        if (appContext != null) {
            String app = appContext.getPackageName();
            String version = getVersionName(appContext);
            conn.setRequestProperty("User-Agent", "minovex_abtest/0.9.2 " + app + "/" + version);
            conn.setRequestProperty("app", app);
            conn.setRequestProperty("version", version);
            conn.setRequestProperty("versionNum", String.valueOf(getVersionCode(appContext)));
        }

        return conn;
    }

    static public int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to 1 when package info cannot be read.
        return 1;
    }

    static public String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back to the text "null", so the version header still gets a value.
        return "null";
    }
}
