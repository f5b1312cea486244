/*
 * Holds the one AbTestState for the process and hands it to ABTestConfigManager, which turns it
 * into a scheme. The state is created and loaded from the app context in the constructor; init
 * then starts ABTestInitTask on the thread pool with that same state, and cancelInit and pause act
 * on the task it started.
 */
package com.minovex.abtest;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.minovex.App;
import com.minovex.analytics.Analytics;
import com.minovex.abtest.model.ABTestInitTask;
import com.minovex.abtest.model.AbTestOptions;
import com.minovex.abtest.model.AbTestState;
import com.minovex.business.color.guide.GuideHelper;

public class ABTestManager {
    public static boolean enabled;
    private static volatile ABTestManager sInstance;
    private ABTestInitTask initTask;
    private AbTestState settings;

    private ABTestManager() {
        // Loading here, before any init call, gives getImageGroupNum and loadConfig values even if
        // init never runs.
        settings = new AbTestState();
        settings.setOlderUser(GuideHelper.isGuideShowed());
        settings.loadConfig(App.getInstance());
    }

    public static ABTestManager getInstance() {
        if (sInstance == null) {
            synchronized (ABTestManager.class) {
                if (sInstance == null) {
                    sInstance = new ABTestManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Throws when options are null or lack a context. The parameter shadows the field: the task is
     * built with the stored state and executed with the passed options.
     */
    public void init(AbTestOptions settings) {
        if (settings == null || !settings.hasContext()) {
            throw new RuntimeException("ABTestManager init fail: " +
                    (settings == null ? "settings is null" : "checkNecessaryParams fail"));
        }

        ABTestInitTask task = new ABTestInitTask(this.settings);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, settings);
        initTask = task;
    }

    public void cancelInit() {
        if (initTask != null) {
            // cancel(true) may interrupt the running task; clearing the reference afterwards makes
            // later cancelInit and pause calls do nothing.
            initTask.cancel(true);
            initTask.stop();
            initTask = null;
        }
    }

    public void pause() {
        if (initTask != null) {
            initTask.detachListener();
        }
    }

    private void checkInitialized() {
        if (settings == null) {
            throw new RuntimeException("ABTestManager has not init!");
        }
    }

    /**
     * An empty group id makes the state reload from the app context and logs a user-tag-null event
     * before returning, and the returned value can still be empty.
     */
    public String getImageGroupNum() {
        checkInitialized();
        if (TextUtils.isEmpty(settings.getGroupId())) {
            settings.setOlderUser(GuideHelper.isGuideShowed());
            settings.loadConfig(App.getInstance());
            Analytics.UserStatusEvents.logUserTagNull();
        }
        return settings.getGroupId();
    }

    public void loadConfig(Context context) {
        ABTestConfigManager.getInstance().loadSchemeFromSettings(context, settings);
    }


    /**
     * Only has an effect when no scheme is cached yet, because loadSchemeByProgress returns the
     * cache early.
     */
    public void setProgress(int progress) {
        ABTestConfigManager.getInstance().loadSchemeByProgress(progress);
    }


    public interface InitCallback2 {
        void onInitComplete(ABTestInitTask.StatusType status, AbTestState abTest, boolean readFromCache);
    }
}
