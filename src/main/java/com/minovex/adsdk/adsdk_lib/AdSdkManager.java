/*
 * Base class and process-wide entry point of the ad SDK: getInstance lazily creates the single
 * AdConfigManager. initialize wires a ConfigLoader to it so that each distinct config string
 * triggers initWithConfig, which subclasses complete in initAdPlatform. Static fields hold the
 * application context, the listener that analytics calls go through, and an event sampling roll
 * that is compared against a rate kept in preferences. setEventListener must be called before any
 * config arrives, because initWithConfig throws without a listener.
 */
package com.minovex.adsdk.adsdk_lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.minovex.adsdk.adsdk_lib.impl.AdConfigManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.util.Md5Util;
import com.minovex.adsdk.adsdk_lib.impl.util.PrefsUtil;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;
import com.minovex.adsdk.adsdk_lib.notify.IADTrackEvent;
import com.minovex.adsdk.adsdk_lib.notify.SendADEventListener;
import com.minovex.adsdk.config.ConfigLoader;

import java.util.HashMap;
import java.util.Random;

/*
 * 统一外部调用接口的管理类
 */
public abstract class AdSdkManager {


    private static AdSdkManager instance;

    /**
     * Not synchronized, so the first caller creates the instance.
     */
    public static AdSdkManager getInstance() {
        if (instance == null) {
            instance = new AdConfigManager();
        }
        return instance;
    }

    /**
     * MD5 of the last config string that was applied, used to ignore repeated deliveries of
     * identical content.
     */
    private String configHash;

    /**
     * onUnchanged reports a config whose MD5 matches the last one; onResult reports the outcome of
     * an initialization.
     */
    public interface InitCallback2 {
        void onUnchanged();

        void onResult(boolean result);
    }

    /**
     * Subscribes before calling loader.start so the local load is not missed. The callback can
     * fire once for the local file or asset and once more for the remote reply. The cast to
     * Application relies on the application context being an Application.
     */
    public void initialize(Context context, ConfigLoader loader, InitCallback2 callback) {
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        application = (Application) appContext;
        ConfigWatcher watcher = new ConfigWatcher(loader);
        watcher.subscribe(new ConfigWatcher.ConfigCallback() {
            // Counts deliveries of changed configs, which separates the first initialization from
            // later ones.
            int callCount = 0;

            @Override
            public void onConfigChanged(boolean isLocal, String configString) {
                // 配置内容未变化时不重新初始化
                String confgMd5 = Md5Util.md5(configString);
                if (confgMd5.equals(configHash)) {
                    if (callback != null) {
                        callback.onUnchanged();
                    }
                    return;
                }
                configHash = confgMd5;
                AdLog.logMessage("isLocal:" + isLocal + "  \n config:" + configString);
                // Reloadable loaders re-initialize on every changed config and, from the second
                // one on, release the previous setup first. Non-reloadable loaders apply only the
                // first changed config; later ones only update the hash.
                if (loader.isReloadable()) {
                    if (callCount > 0) {
                        releaseForReload();
                    }
                    Boolean r = initWithConfig(context, configString);
                    if (callback != null) {
                        callback.onResult(r);
                    }
                } else if (callCount == 0) {
                    Boolean r = initWithConfig(context, configString);
                    if (callback != null) {
                        callback.onResult(r);
                    }
                }
                callCount++;
            }
        });
        loader.start();
    }

    /**
     * Clears the current activity and drops this manager. A manager with a key is removed from the
     * instances map; otherwise the singleton is cleared so getInstance builds a new one.
     */
    public void release() {
        AdLog.logMessage("MinovexADManager intance : " + instanceKey + " UnInit!");
        onRelease();
        currentActivity = null;
        if (instanceKey.length() > 0) {
            instances.remove(instanceKey);
        } else {
            instance = null;
        }
    }

    /**
     * Unlike release, keeps this object registered, so the same instance is initialized again with
     * the new config.
     */
    private void releaseForReload() {
        AdLog.logMessage("MinovexADManager intance : " + instanceKey + " UnInitInternal!");
        onRelease();
    }

    /**
     * An empty group reads from the singleton; any other group reads from the manager registered
     * under that name. Returns 0 when no such manager exists. The cast requires each manager to be
     * an AdConfigManager.
     */
    public static int getSampleRate(String group) {
        int rate = 0;
        if (TextUtils.isEmpty(group)) {
            if (instance != null) {
                return ((AdConfigManager) instance).getConfigLoaded();
            }
        } else {
            AdSdkManager manager = instances.get(group);
            if (manager != null) {
                return ((AdConfigManager) manager).getConfigLoaded();
            }
        }
        return rate;
    }

    /**
     * Managers keyed by group name; instanceKey is this manager's own key and is empty for the
     * singleton.
     */
    private static HashMap<String, AdSdkManager> instances = new HashMap<>();

    public abstract IADGroupSet getAdGroupSet(String nameLower);

    protected abstract void onRelease();

    private String instanceKey = "";

    public static Application getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Static so that static helpers can reach it without an instance. It is set by initialize,
     * initWithConfig or setContexts.
     */
    private static Context appContext;
    private static Application application;

    private Activity currentActivity = null;
    private Activity lastActivity = null;

    public static void setContexts(Application application, Context appContext) {
        AdSdkManager.appContext = appContext;
        AdSdkManager.application = application;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public abstract void onActivityChanged(Activity activity, boolean isPause);

    public Activity getLastActivity() {
        return this.lastActivity;
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    private static IADTrackEvent trackEvent;

    public static IADTrackEvent getTrackEvent() {
        return trackEvent;
    }


    private static SendADEventListener eventListener;
    public static void setEventListener(SendADEventListener listener) {
        eventListener = listener;
    }

    /**
     * With no listener set, the event is dropped and only a log message is written.
     */
    public static void sendEvent(String eventName, Bundle params) {

        if (eventListener != null) {
            eventListener.sendEvent(eventName, params);
        } else {
            AdLog.logMessage("准备发送事件，但没有设置发送事件的Listener");
        }

    }

    public static void setUserProperty(String key, String value) {
        if (eventListener != null) {
            eventListener.setUserProperties(key, value);
        } else {
            AdLog.logMessage("准备设置用户属性，但没有设置相应的Listener");
        }
    }

    private static int sampleRoll = -1;
    /**
     * Sends when the configured rate is at least the roll. A rate of 2500 against rolls uniform in
     * 0..9999 lets 2500 of the 10000 values through. Before rollSample the roll is -1, so any
     * non-negative rate passes.
     */
    public static boolean shouldSendEvent() {
        int configed = getConfiguredSampleRate();
        int roll = getSampleRoll();
        if (configed < roll) {
            AdLog.logMessage("配置的采样比例没有达到要求，不发送统计事件");
            return false;
        }
        return true;
    }

    /**
     * Stored in preferences through appContext, so it survives restarts and needs the context to
     * be set first.
     */
    public static void setSampleRate(int size){
        PrefsUtil.putInt2(appContext, "adsdk_event_sample_size", size);
    }

    public static int getConfiguredSampleRate() {
        return PrefsUtil.getInt2(appContext, "adsdk_event_sample_size", 10000);
    }

    public static void rollSample() {
        // Each call draws a new roll, and shouldSendEvent reuses that roll until the next call.
        sampleRoll = new Random().nextInt(10000);
    }

    public static int getSampleRoll() {
        return sampleRoll;// rand在[0,10000)区间
    }

    /*
     * 初始化入口
     */
    public Boolean initWithConfig(Context context, String configString) {
        // 确保已经设置了事件监听器
        if (eventListener == null) {
            // Fails fast because results and later reporting go through eventListener.
            throw new NullPointerException("sendADEventListener must set, use MinovexADManager.setSendADEventListener");
        }

        // Set again here because initWithConfig can also be called directly, not only through
        // initialize.
        appContext = context.getApplicationContext()!=null?context.getApplicationContext():context;
        application = (Application) appContext;
        // ADConfigUtils.CheckADPlatformValid runs only when AdSdkConfig is disabled;
        // initialization continues either way.
        if (!AdSdkConfig.isEnabled()) {
            ADConfigUtils.CheckADPlatformValid();
        }

        Boolean result = initAdPlatform(configString);

        AdLog.logMessage("MinovexADManager intance : " + instanceKey + " Init " + (result ? "OK" : "Failed"));
        return result;
    }

    /**
     * Subclass hook that sets up the ad platforms from the config string. Its result is returned
     * by initWithConfig and passed to onResult.
     */
    protected abstract Boolean initAdPlatform(String configString);

}
