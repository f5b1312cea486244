/*
 * Requests the remote config over OkHttp and turns a successful reply into a VersionInfo with a
 * version string and description. That object is delivered to an RxJava Consumer on the main
 * thread. Each fetch cancels the previous call, so only the latest request can report. A volatile
 * destroy flag, checked on the network thread and again inside the posted runnable, drops results
 * that arrive after destroy(). VersionInfo compares the fetched version against the built-in
 * "1.19.4".
 */
package com.minovex.business.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.common.util.DateUtils;
import com.minovex.library.base.GsonUtil;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class VersionInfoClient {
    private static final String TAG = "VersionInfoClient";
    private Call mLastCall;
    /**
     * This flag is written on the caller's thread and read on OkHttp's callback thread, hence
     * volatile. It is never reset, so the client is single-use after destroy().
     */
    private volatile boolean destroy;

    public void fetch(String baseUrl, Consumer<VersionInfo> consumer) {
        // Cancelling the earlier call stops a stale reply from racing a newer one.
        if (mLastCall != null) {
            mLastCall.cancel();
        }
        // The package name, version string and version code sent as headers are fixed literals.
        // The version string matches the one isVersionLargerThanCurrent compares against.
        mLastCall = fetch("com.coloringgame.artdesgin", "1.19.4", 553, baseUrl, new ConfigCallback() {
            @Override
            public void onConfigLoaded(RemoteConfigBean bean) {

                // This runs on OkHttp's background thread, so it checks destroy before doing any
                // work.
                if (destroy) return;

                if (bean == null) return;

                // A reply that parses but carries a nonzero or missing status, or no config, is
                // dropped silently rather than reported as an error.
                if (bean.isOk()) {  // only handle success info
                    RemoteConfigBean.Config config = bean.getConfig();
                    if (config == null) {
                        return;
                    }

                    VersionInfo versionInfo = new VersionInfo();
                    versionInfo.version = config.getForceUpdateVersion();
                    versionInfo.desc = config.getUpdateTips();

                    // Delivery moves to the main looper, and destroy is checked again because it
                    // may be set between the post and the run.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (destroy) return;
                        deliverInfo(consumer, versionInfo);
                    });
                }
            }

            private void deliverInfo(Consumer<VersionInfo> consumer, VersionInfo versionInfo) {
                // An RxJava Consumer.accept is declared to throw Exception, so a failing consumer
                // is caught and logged here.
                try {
                    consumer.accept(versionInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable t) {
                // Errors are only logged, so a failed request never reaches the consumer.
                t.printStackTrace();
            }
        });
    }

    public void destroy() {
        destroy = true;
        if (mLastCall != null) {
            mLastCall.cancel();
        }
    }


    /**
     * Requests the remote config. Package name, version, version code, locale and date
     * are sent as headers; the result is passed to the callback on a background thread.
     */
    private static Call fetch(String packageName, String version, int versionNum, String baseUrl, ConfigCallback callback) {
        Context context = App.getInstance();

        String language, country;
        country = context.getResources().getConfiguration().locale.getCountry();
        language = context.getResources().getConfiguration().locale.getLanguage();

        // query paramaters
        StringBuilder requestUrl = new StringBuilder();
        // The URL is baseUrl followed directly by a fixed query string, so baseUrl must already
        // end with the path.
        requestUrl.append("")
                .append("?configVersion=0")
                .append("&")
                .append("app=").append("aaa");

        Request request = new Request.Builder()
                .url(baseUrl + requestUrl.toString())
                .get()
                .addHeader("app", packageName)
                .addHeader("country", country)
                .addHeader("language", language)
                .addHeader("version", version)
                .addHeader("versionNum", String.valueOf(versionNum))
                .addHeader("today", DateUtils.getDateString())
                .addHeader("platform", "android")
                .addHeader("apiVersion", "1")
                .build();

        // A new OkHttpClient is built on each call.
        OkHttpClient okHttpClient = (new OkHttpClient.Builder()).build();
        Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {

                // If reading the body throws, config stays null and falls into the same error path
                // as an empty body.
                String config = null;
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        config = body.string();
                    }
                } catch (IOException | IllegalCharsetNameException e) {
                    e.printStackTrace();
                }

                // The HTTP status code is not checked, so any non-empty body goes on to Gson.
                if (TextUtils.isEmpty(config)) {
                    callback.onError(new Throwable("Config is null !"));
                } else {
                    Logger.debug(TAG, "onResponse", config);

                    RemoteConfigBean bean = null;
                    try {
                        bean = GsonUtil.fromJson(config, RemoteConfigBean.class);
                    } catch (Exception e) {
                        callback.onError(new Throwable("Bad config !"));
                        return;
                    }
                    // Gson can return null, for example on an empty JSON document, and
                    // onConfigLoaded guards against that.
                    callback.onConfigLoaded(bean);
                }

            }
        });
        return call;
    }

    public static class VersionInfo {
        public String version;
        public String desc = "";

        public boolean isVersionLargerThanCurrent() {
            // Null or empty versions are never newer.
            if (TextUtils.isEmpty(this.version)) {
                return false;
            }
            try {
                // This compares exactly three dot-separated numbers left to right. For example,
                // "1.20.0" against "1.19.4" is equal at index 0 and larger at index 1, so it
                // returns true. "1.19" throws at index 2 and "1.x.0" fails to parse; both are
                // caught and return false.
                String[] newArr = version.split("\\.");
                String[] currentArr = "1.19.4".split("\\.");
                for (int i = 0; i < 3; i++) {
                    int newCode = Integer.valueOf(newArr[i]);
                    int currentCode = Integer.valueOf(currentArr[i]);

                    if (newCode > currentCode) {
                        return true;
                    } else if (newCode < currentCode) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is reached when all three parts are equal, for example "1.19.4", or after a
            // caught exception.
            return false;
        }
    }

    private interface ConfigCallback {
        void onConfigLoaded(RemoteConfigBean bean);

        void onError(Throwable t);
    }
}
