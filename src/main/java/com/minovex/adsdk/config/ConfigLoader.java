/*
 * Loads the ad config string from local storage and from a remote service, then passes each usable
 * result to registered listeners on the main thread. start reads the last downloaded file on an io
 * thread, or the bundled asset when no file exists. It then asks the server for a newer config,
 * sending the version saved in AdConfigPrefs. A remote reply with a non-zero configVersion is
 * written to the file and becomes the next local copy, and "-1" marks a reply with nothing new.
 * Remote outcomes are reported as "config_update_status" events through the event listener, which
 * the builder requires.
 */
package com.minovex.adsdk.config;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.AdConfigPrefs;
import com.minovex.adsdk.AdLog;
import com.minovex.adsdk.network.AdConfigRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import retrofit2.HttpException;

public class ConfigLoader {

    /**
     * A HashSet, so adding the same listener twice still delivers once, and delivery order is not
     * defined.
     */
    private Set<ConfigChangeListener> listeners = new HashSet<>();
    private AdConfigRequest configSource;
    private String assetName;
    private Context context;
    private boolean reloadable;
    private ConfigEventListener eventListener;

    private ConfigLoader(Context context, AdConfigRequest src, String name, boolean reloadable, ConfigEventListener eventListener) {
        this.configSource = src;
        this.assetName = name;
        this.context = context;
        this.reloadable = reloadable;
        this.eventListener = eventListener;
    }

    public void addListener(ConfigChangeListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Neither load waits for the other, so their order of arrival is not fixed. Listeners must be
     * added before this call.
     */
    public void start() {
        loadLocalConfig();
        requestRemoteConfig();
    }

    // 优先读取已下载的配置文件，没有则读取assets中的默认配置
    private void loadLocalConfig() {
        Observable.create(new ObservableOnSubscribe<InputStream>() {
            @Override
            public void subscribe(ObservableEmitter<InputStream> emitter) throws Exception {
                // The downloaded file takes priority over assetName, so once a remote config is
                // saved the bundled asset is no longer read.
                File file = getConfigFile();
                InputStream is;
                if (file.exists()) {
                    is = new BufferedInputStream(new FileInputStream(file));
                } else {
                    is = context.getResources().getAssets().open(assetName);
                }
                emitter.onNext(is);
                emitter.onComplete();
            }
        }).map(new Function<InputStream, String>() {
            @Override
            public String apply(InputStream is) throws Exception {
                // Copies the whole stream into memory in 1024-byte chunks before parsing.
                byte[] temp = new byte[1024];
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int len = -1;
                while ((len = is.read(temp)) > 0) {
                    out.write(temp, 0, len);
                }
                is.close();
                // toString decodes the bytes with the platform default charset.
                String contentString = out.toString();
                // Parsing also validates the content: invalid JSON throws and goes to onError, so
                // no listener sees it. The local copy's configVersion, or 0 when absent, is saved
                // as the version for the next remote request.
                JSONObject json = new JSONObject(contentString);
                int configVersion = json.optInt("configVersion", 0);
                AdConfigPrefs.saveVersion(context, configVersion + "");
                return out.toString();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(createListener(true));
    }

    /**
     * Download cache in app-private storage: loadLocalConfig reads it and requestRemoteConfig
     * overwrites it.
     */
    private File getConfigFile() {
        return new File(context.getFilesDir() + "/minovex_ad_config.json");
    }

    private void requestRemoteConfig() {
        // Sends the saved version so the server can answer that nothing changed.
        String version = AdConfigPrefs.getVersion(context);
        AdLog.logConfig("request configVersion:" + version);
        // There is no subscribeOn here, so the thread this map runs on depends on the Observable
        // that fetchADConfig returns.
        configSource.fetchADConfig(version, eventListener).map(new Function<String, String>() {
            @Override
            public String apply(String s) throws Exception {
                // The reply must have a "status" object with code 0 and a "data" object holding
                // the config and its own configVersion. Any other status throws with the server's
                // message and reaches onError.
                JSONObject json = new JSONObject(s);
                if (!json.has("status")) {
                    AdLog.logConfig("error status is null");
                    throw new RuntimeException("error status is null");
                }
                JSONObject status = json.optJSONObject("status");
                int code = status.optInt("code", -1);
                if (code != 0) {
                    throw new RuntimeException(status.optString("message"));
                }
                String data = json.optString("data");
                // optString gives "" for an absent data field and "null" for a JSON null; both
                // mean no update.
                if (TextUtils.isEmpty(data) || "null".equals(data)) {
                    AdLog.logConfig("data is null, not need update config");
                    return "-1";
                }
                JSONObject d = json.optJSONObject("data");
                int version = d.optInt("configVersion", 0);
                // For example, data {"configVersion":12,...} is written to the file and version
                // "12" is stored. Data without configVersion gives 0 and is ignored without being
                // written.
                if (version == 0) {
                    AdLog.logConfig("version is 0, not need update config");
                    return "-1";
                }
                File file = getConfigFile();
                // try-with-resources closes the stream even if the write throws.
                try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
                    outputStream.write(data.getBytes());
                    outputStream.flush();
                }
                // Saved only after the file is written, so a failed write keeps the old version
                // and the next request asks again.
                AdConfigPrefs.saveVersion(context, version + "");
                return data;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(createListener(false));
    }

    // "-1" 表示远程配置无需更新
    private Observer<String> createListener(final boolean isLocal) {
        // One observer per source: isLocal tags what listeners receive and limits status events to
        // the remote source.
        return new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String s) {
                // Empty strings are skipped without any event.
                if (TextUtils.isEmpty(s)) {
                    AdLog.logConfig("config is null");
                    return;
                } else if ("-1".equals(s)) {
                    if (isLocal == false && eventListener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("no_update", "");
                        eventListener.sendEvent("config_update_status", bundle);
                    }
                    return;
                }
                // Reported before the listeners run, so a listener failure does not stop the
                // success event.
                if (isLocal == false && eventListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("success", "");
                    eventListener.sendEvent("config_update_status", bundle);
                }
                // Every listener gets the same string; AdSdkManager's listener itself skips
                // content whose MD5 has not changed.
                Iterator<ConfigChangeListener> it = listeners.iterator();
                while (it.hasNext()) {
                    ConfigChangeListener next = it.next();
                    next.change(isLocal, s);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Local failures are only printed. Remote failures set a "fail" parameter to
                // "time_out", "socket_time_out", the body status for HTTP 400, or the exception
                // message.
                if (isLocal == false && eventListener != null) {
                    Bundle bundle = new Bundle();
                    if (e instanceof TimeoutException) {
                        bundle.putString("fail", "time_out");
                    } else if (e instanceof SocketTimeoutException) {
                        bundle.putString("fail", "socket_time_out");
                    } else if (e instanceof HttpException) {
                        int status = ((HttpException) e).response().code();
                        String resultMsg = "";
                        // For HTTP 400 the error body is parsed. Status code 400 with message
                        // "invalid data: no app" maps to "bundle_not_found", and any other status
                        // sends its JSON text. If the body cannot be read or parsed, the event is
                        // still sent, with no "fail" key.
                        if (status == 400) {
                            try {
                                resultMsg = ((HttpException) e).response().errorBody().string();

                                JSONObject json = new JSONObject(resultMsg);
                                JSONObject st = json.optJSONObject("status");
                                int code = st.optInt("code");
                                String message = st.optString("message");
                                if (code == 400 && "invalid data: no app".equals(message)) {
                                    bundle.putString("fail", "bundle_not_found");
                                } else {
                                    bundle.putString("fail", st.toString());
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            bundle.putString("fail", e.getMessage());
                        }
                    } else {
                        bundle.putString("fail", e.getMessage());
                    }
                    eventListener.sendEvent("config_update_status", bundle);
                }
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * AdSdkManager reads this to decide whether configs after the first re-initialize the SDK.
     */
    public boolean isReloadable() {
        return reloadable;
    }

    /**
     * Defaults: reloadable is true and the asset name falls back to "config.json". The context
     * comes in through the constructor, and build checks that an event listener was set.
     */
    public static class ConfigLoaderBuilder {
        private AdConfigRequest configSource;
        private Context context;
        private String configName;
        private boolean reloadable = true;
        private ConfigEventListener eventListener;

        public ConfigLoaderBuilder(Context context) {
            this.context = context;
        }

        public ConfigLoaderBuilder setConfigName(String name) {
            this.configName = name;
            return this;
        }

        public ConfigLoaderBuilder setConfigSource(AdConfigRequest src) {
            this.configSource = src;
            return this;
        }

        public ConfigLoaderBuilder setReloadable(boolean reloadable) {
            this.reloadable = reloadable;
            return this;
        }

        public ConfigLoaderBuilder setEventListener(ConfigEventListener listener) {
            this.eventListener = listener;
            return this;
        }

        /**
         * A null or empty name becomes "config.json", and a missing event listener throws here
         * instead of when events are sent.
         */
        public ConfigLoader build() {
            if (TextUtils.isEmpty(configName)) {
                configName = "config.json";
            }
            if (eventListener == null) {
                throw new NullPointerException("sendConfigEventListener must set, use setSendConfigEventListener(ISendConfigEventListener sendConfigEventListener)");
            }
            return new ConfigLoader(context, configSource, configName, reloadable, eventListener);
        }
    }

}
