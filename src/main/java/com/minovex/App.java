/*
 * Sets up the main application process. The static block starts a startup timer, and
 * attachBaseContext installs MultiDex and logs the launch time. onCreate runs only when the
 * process name has no colon suffix, and then sets up crash handling, data, ads, language fonts,
 * update checks, analytics, image cache sizing, payment, layout direction and a platform gate, in
 * that order. The instance, activity stack, payment manager, font helper and RTL flag it builds
 * are shared through getters. Configuration and memory callbacks later refresh language state or
 * shrink the image cache, and exitApp finishes the tracked activities before it ends the process.
 */
package com.minovex;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.text.TextUtilsCompat;
import android.view.View;

import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.abtest.ABTestConfigManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.analytics.Analytics;
import com.minovex.business.ads.AdManager;
import com.minovex.business.color.draw.ad.InterAdManager;
import com.minovex.business.daily.DailyClaimManager;
import com.minovex.business.gdpr.GdprHelper;
import com.minovex.business.pay.PaymentManager;
import com.minovex.business.platform.PlatformFactory;
import com.minovex.business.platform.PlatformGate;
import com.minovex.color.fill.FillApplication;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.base.ActivityStack;
import com.minovex.common.util.CrashReporter;
import com.minovex.common.service.JobSchedulerService;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.datalayer.DataLayerInitializer;
import com.minovex.exception.CrashHandler;
import com.minovex.library.base.CommonUtils;
import com.minovex.startup.StartupTimer;
import com.minovex.ui.widget.RubikTypefaces;
import com.ober.updater.UpdaterFacade;

import java.util.Locale;

public class App extends FillApplication {
    static {
        // Runs when the class loads, which is before attachBaseContext, so the timer is already
        // running when the launch time is logged there.
        StartupTimer.start();
    }

    /**
     * Set only in the main process during onCreate; it stays null in secondary processes and
     * before onCreate runs.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, because MultiDex needs that context
        // and must run before classes from secondary dex files load.
        MultiDex.install(this);
        StartupTimer.logLaunchTime(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // languageFlag is set only by onCreate in the main process. In a secondary process it
        // stays null, and applyLanguage would throw on languageFlag.equals, so the callback stops
        // here.
        if (languageFlag == null) {
            return;
        }
        applyLanguage(this);
        updateRtlState();
    }

    @Deprecated
    private Typeface typeface;

    private String languageFlag;

    private RubikTypefaces fontHelper;

    private boolean rtl;

    private PlatformGate startupTask;

    private ActivityStack lifecycleCallbacks;

    private boolean mainProcess = true;

    private PaymentManager payManager;

    // 1 once the app is exiting
    private int exitFlag = -1;

    @Override
    public void onCreate() {
        // Decided before super.onCreate, so secondary processes skip all setup, including the
        // superclass's; isActive later reports false for them.
        mainProcess = isMainProcess();
        if (!mainProcess) {
            return;
        }

        super.onCreate();

        Logger.debug("ColorApp", "onCreate");

        // Must be set before initGdpr, because initAbTestConfig passes this static instance to
        // Analytics.init.
        instance = this;

        lifecycleCallbacks = new ActivityStack();
        // Registered early so that activities created afterwards are tracked, which exitApp relies
        // on to finish them all.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        initExceptionHandling();

        CommonUtils.init(this);

        initDataLayer();
        initAds();
        // Read from resources before applyLanguage, which dereferences it; its value decides
        // whether the Rubik font is loaded.
        languageFlag = getString(R.string.pbn_language_flag);
        applyLanguage(this);

        boolean isFirstLaunch = AppUsageTracker.isFirstLaunch();
        // True only when zero days have passed since the first launch.
        InterAdManager.setFirstDay(AppUsageTracker.getDaysSinceFirstLaunch() == 0);
        DailyClaimManager.updateClaimState(isFirstLaunch);

        // update config
        UpdaterFacade.create(
                this,
                new UpdateCallback(isFirstLaunch)
        ).checkUpdate(this, "1.19.4");

        initGdpr();

        // 缓存配置
        initImageCache();

        ColorImageRepository.getInstance().init();

        // init payment
        initPayment();

        updateRtlState();
        initStartupTask();

        StartupTimer.log("Application onCreate");

        // JobScheduler exists only from API 21, so older devices schedule nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            JobSchedulerService.schedule(this);
        }
    }

    private void initDataLayer() {
        DataLayerInitializer.init(this);
    }

    public ActivityStack getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    private void initGdpr() {
        Analytics.setDebugMode(false);
        // Analytics is enabled only when the stored user state equals 1; any other state disables
        // it.
        GdprHelper.setAnalyticsEnabled(GdprHelper.getUserState() == 1);
        initAbTestConfig();
    }

    private boolean abForced;

    private void initAds() {
        AdManager.initSdk(this, getApplicationContext());
        AdLog.log(getApplicationContext(), "[adui] Application onCreate: initADSDK");
    }

    /**
     * Leaves payManager null when payment is unsupported or create returns null, so callers of
     * getPayManager must handle null.
     */
    public void initPayment() {
        if (PaymentManager.isSupported()) {
            payManager = PaymentManager.create();
            if (payManager != null) {
                payManager.init(this);
            }
        }
    }

    public PaymentManager getPayManager() {
        return payManager;
    }

    @SuppressLint("HardwareIds")
    private void initExceptionHandling() {
        CrashHandler.install();
        CrashReporter.init(this, AppConfig.CRASH_REPORT_ID);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // At TRIM_MEMORY_UI_HIDDEN the in-memory image cache is cleared outright. Every level,
        // this one included, is then passed on to trimMemory.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            ImageLoader.get(this).clearMemory();
        }
        ImageLoader.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader.get(this).clearMemory();
    }

    private void initImageCache() {
        // Devices on API 21 and up get an override of 4 and 1024 in the fill config; older ones
        // get a scale of 2 instead.
        if (Build.VERSION.SDK_INT >= 21) {
            FillConfig.setOverride(4, 1024);
        } else {
            FillConfig.setScale(2);
        }
    }

    private void applyLanguage(Context context) {
        Logger.info("ColorApp", "LanguageFlag = " + this.languageFlag);
        // Only the flag "en" loads the Rubik typeface and font helper. Any other flag resets both
        // to null, so getTypeface and getFontHelper return null for those languages.
        if (this.languageFlag.equals("en")) {
            typeface = Typeface.createFromAsset(context.getAssets(), "Rubik-Regular.ttf");
            fontHelper = new RubikTypefaces();
            fontHelper.load(this);
        } else {
            typeface = null;
            fontHelper = null;
        }
    }

    private void updateRtlState() {
        // Derived from the default locale on each call, so a locale change picked up in
        // onConfigurationChanged flips the flag, for example to true for Arabic or Hebrew.
        rtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    private void initStartupTask() {
        // The argument compares two different string literals, so it evaluates to false. The gate
        // is reset straight after it is created.
        startupTask = PlatformFactory.createGate("gp".equals("cn"));
        startupTask.reset();
    }

    private void initAbTestConfig() {
        Analytics.init(instance);
    }

    @Deprecated
    public Typeface getTypeface() {
        return typeface;
    }

    public boolean isRtl() {
        return rtl;
    }

    public RubikTypefaces getFontHelper() {
        return fontHelper;
    }

    public PlatformGate getStartupTask() {
        return startupTask;
    }

    /**
     * Finishes every activity the stack has tracked and unregisters the stack; then System.exit(0)
     * ends the whole process, so nothing after this call runs.
     */
    public void exitApp() {
        ActivityStack lifecycleCallbacks = getLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.finishAll();
            unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        Logger.log("App exit....");
        System.exit(0);
    }

    /**
     * True when abForced is set. Otherwise it is true only when the loaded A/B scheme's
     * completeExit field equals 1, and loadScheme is called on every check.
     */
    public boolean isAbTestActive() {
        if (abForced) {
            return true;
        }
        return 1 == ABTestConfigManager.getInstance().loadScheme(App.getInstance()).completeExit;
    }

    /**
     * Finds this process's name by matching its pid against the running app processes, and returns
     * null when no entry matches.
     */
    private static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    // Secondary processes carry a ":suffix" in their process name
    private boolean isMainProcess(){
        String processName = getCurrentProcessName(this);
        Logger.log("[abc] processBackup name : " + processName);
        // A colon after the first character marks a secondary process. For example,
        // "com.app:remote" gives index 7 and returns false. A null name, or a name without a
        // colon, counts as main.
        if (processName != null && processName.indexOf(":") > 0) {
            return  false;
        }else{
            return  true;
        }
    }

    public boolean isActive() {
        // False in a secondary process, or once markExiting has set exitFlag to 1; the initial -1
        // counts as active.
        return mainProcess && exitFlag != 1;
    }

    public void markExiting() {
        exitFlag = 1;
    }
}
