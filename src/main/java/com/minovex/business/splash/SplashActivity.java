/*
 * Drives app start-up from the splash screen. It reads the launch intent, loads A/B test
 * configuration, initializes ads, waits for a one-time data upgrade, and then routes to the main
 * screen, the GDPR screen or a low-storage alert. onCreate goes through checkPermission into
 * initView, either directly or after the requested permissions are granted. Deeplink launches hand
 * off to DeeplinkJumpActivity at once. Other launches wait for the A/B test callback, which leads
 * to showUI or a retry dialog, and showUI posts a DelayedStartTask on the shared Handler;
 * onDestroy cancels the upgrade and all pending posts.
 */
package com.minovex.business.splash;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.AppConfig;
import com.minovex.ImageLoader;
import com.minovex.abtest.ABTestConfigManager;
import com.minovex.abtest.ABTestManager;
import com.minovex.abtest.model.ABTestInitTask;
import com.minovex.abtest.model.AbTestOptions;
import com.minovex.abtest.model.AbTestState;
import com.minovex.analytics.Analytics;
import com.minovex.business.CountryUtils;
import com.minovex.business.ads.AdManager;
import com.minovex.business.color.draw.DrawHelper;
import com.minovex.business.color.draw.guide.GuideManager;
import com.minovex.business.color.guide.GuideHelper;
import com.minovex.business.daily.DailyClaimManager;
import com.minovex.business.gdpr.GdprActivity;
import com.minovex.business.gdpr.GdprHelper;
import com.minovex.business.library.bonus.DeeplinkManager;
import com.minovex.business.main.MainActivity;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.util.StorageUtils;
import com.minovex.data.local.LocalDataSourceImpl;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.library.base.AsyncRunner;
import com.minovex.startup.StartupTimer;
import com.minovex.ui.dialog.AbTestRetryDialog;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.List;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    private boolean isFromNotification = false;
    private DeeplinkData deeplinkData = null;
    private boolean isGdprShowed;
    private boolean isStorageRunningLow = false;
    private boolean isInit = false;
    /**
     * Delay in milliseconds between a ready configuration and the first start attempt. It is 50 by
     * default and 2500 once all requested permissions are granted.
     */
    private long nWaitTime = 50;
    private AbTestRetryDialog dialog;
    private DataUpgradeTask mUpgradeTask = null;
    /**
     * Set when the upgrade task starts and cleared in its onPostExecute. DelayedStartTask keeps
     * postponing startApp while it is true.
     */
    private boolean isUpgradeTaskRunning = false;
    private Handler mHandler;
    private DelayedStartTask mDelayTask;

    private void parseIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The "notifyNight" action marks a launch from the notification and ignores any URI;
            // every other intent is parsed as a possible deeplink.
            if ("notifyNight".equals(intent.getAction())) {
                isFromNotification = true;
                deeplinkData = null;
            } else {
                resolveUri(intent.getData());
            }
        }
    }

    private void resolveUri(Uri uri) {
        if (uri == null) return;
        Logger.info(TAG, "splash uri", uri);
        // A null parse result leaves deeplinkData null, so the launch continues as a normal start.
        final DeeplinkData data = DeeplinkManager.parseDeeplink(uri);
        deeplinkData = data;
        if (data != null) {
            // Only bonus and coloring links are logged, but every non-null result is stored in
            // DeeplinkManager. Logging is deferred through runWhenInitialized, and the lambdas
            // capture the final local copy of the data.
            if("bonus".equals(data.type)) {
                Analytics.runWhenInitialized(() -> Analytics.DeeplinkEvents.logShowBonus(data.getBonus()));
            } else if ("coloring".equals(data.type)) {
                Analytics.runWhenInitialized(() -> Analytics.DeeplinkEvents.logShowPic(data.getColoring()));
            }
            DeeplinkManager.getInstance().setData(data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate on the main thread, so every delayed post, including
        // DelayedStartTask and the storage check, runs on the main thread.
        mHandler = new Handler();
        if ("gp".equals("cn") && !isInit) {
            isInit = true;
            mHandler.postDelayed(() -> checkStorage(), 10);
        }
        checkPermission();
    }

    private void initView() {
        AppUsageTracker.recordLaunch();
        parseIntentData();
        DailyClaimManager.setClaimFlag(false);
        isGdprShowed = GdprHelper.isGdprShown();
        if(!GdprHelper.hasConsent()){
            Analytics.setEnabled(true);
        }

        if (isGdprShowed) {
            GuideManager.markGuideShown();
        }
        // On a deeplink launch the configuration is still fetched but with no listener, so showUI
        // and the delayed start never run here; DeeplinkJumpActivity does the routing.
        if (deeplinkData != null) {
            getBIConfigBackground();
            DeeplinkJumpActivity.start(this, deeplinkData);
            finish();
            return;
        }
        trackNotify();

        // mDelayTask must exist before config(), because the A/B test callback can reach showUI,
        // which posts it.
        mDelayTask = new DelayedStartTask(this);
        config();
        DrawHelper.init();
        StartupTimer.log(TAG + " onCreate");
        // The upgrade runs at the same time as the configuration fetch; startApp waits until the
        // fetch has led to showUI and the upgrade flag is clear.
        if (!DataUpgradeTask.isUpgradeDone()) {
            startUpgradeTask();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void startUpgradeTask() {
        isUpgradeTaskRunning = true;
        // onUpgradeComplete clears the running flag whatever the result. A false result only
        // leaves the done flag unset for a later launch.
        mUpgradeTask = new DataUpgradeTask() {
            @Override
            protected void onPostExecute(Object object) {
                onUpgradeComplete((Boolean)object);
            }
            protected void onUpgradeComplete(Boolean result) {
                isUpgradeTaskRunning = false;
            }
        };

        // THREAD_POOL_EXECUTOR lets the upgrade run in parallel with other AsyncTasks instead of
        // on the serial default executor.
        mUpgradeTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void config() {
        getBIConfig();
    }

    private void getBIConfig() {
        // Any earlier init is cancelled first, so each retry from the dialog replaces the previous
        // request.
        ABTestManager.getInstance().cancelInit();
        ABTestManager.getInstance().init(new AbTestOptions()
                .setContext(getApplicationContext())
                .setListener((statusType, config, isSuccess) -> {
                    // Success shows the UI. ERROR_FAILURE goes to the retry logic, and ERROR_PARSE
                    // applies the config from assets. Any other failure loads the stored config
                    // and continues.
                    if(isSuccess){
                        showUI();
                    }else{
                        if(statusType == ABTestInitTask.StatusType.ERROR_FAILURE){
                            serverFailure();
                        }else if(statusType == ABTestInitTask.StatusType.ERROR_PARSE){
                            parseServerError(config);
                        }else {
                            ABTestManager.getInstance().loadConfig(App.getInstance());
                            showUI();
                        }
                    }
                })
                .setUseCache(false)
                .setOlderUser(GuideHelper.isGuideShowed()));


    }


    private void getBIConfigBackground(){
        ABTestManager.getInstance().cancelInit();
        ABTestManager.getInstance().init(new AbTestOptions()
                .setContext(getApplicationContext())
                .setListener(null)
                .setUseCache(false)
                .setOlderUser(GuideHelper.isGuideShowed()));
    }

    private void parseServerError(AbTestState abTestState){
        abTestState.applyAssetConfig(getApplicationContext());
        showUI();
    }

    private void serverFailure(){
        // Shows the retry dialog when needRetry allows it. Otherwise it falls back to the stored
        // config, unless the activity is closing, in which case it does nothing.
        if(needRetry()){
            showRetryDialog();
        }else if(!isFinishing() && !isDestroyed()){
            ABTestManager.getInstance().loadConfig(App.getInstance());
            showUI();
        }
    }

    private boolean needRetry(){
        if(isFinishing() || isDestroyed()){
            return false;
        }else{
            // Example: a first launch with no stored scheme retries. A user who has seen GDPR and
            // has a stored scheme continues with the stored config.
            if( ABTestConfigManager.getInstance().getScheme(this) == null){
                return true;
            }
            return !isGdprShowed;
        }
    }

    private void showRetryDialog(){
        if(isFinishing() || isDestroyed()){
            return;
        }
        // The dialog is built once and reused, and each dismissal starts a new configuration
        // fetch.
        if(dialog == null){
            dialog = new AbTestRetryDialog(this);
            dialog.setOnDismissListener((p)->{
                getBIConfig();
            });
        }
        dialog.show();
    }

    private void showUI(){
        handleAds();
        ABTestManager.getInstance().pause();
        if (AchieveManager.isEnabled()) {
            AchieveManager.getInstance().loadTasks(true);
        }
        // The dismiss listener is cleared before dismissing; otherwise this dismissal would start
        // yet another getBIConfig.
        if(dialog != null){
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        dialog = null;
        showUIDelayed(nWaitTime);
    }

    /**
     * Reposts the same mDelayTask instance; DelayedStartTask calls this with 100 ms to poll.
     */
    public void showUIDelayed(long n){
        mHandler.postDelayed(mDelayTask, n);
    }

    private static class DelayedStartTask implements Runnable {
        Reference<SplashActivity> activityRef;
        DelayedStartTask(SplashActivity activity) {
            // The SoftReference keeps the pending runnable from holding the activity; once the
            // reference is cleared, run does nothing.
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void run() {
            SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Example: with the default 50 ms wait and an upgrade that finishes at 230 ms, the
            // task checks at 50 and 150 ms and starts the app at 250 ms.
            if (activity.isUpgradeTaskRunning) {
                Logger.debug(TAG, "wait upgrade running");
                activity.showUIDelayed(100);
            } else {
                activity.startApp();
            }
        }
    }

    private void checkStorage() {
        long start = System.currentTimeMillis();
        long availableStorage = StorageUtils.getAvailableStorage();
        // The threshold is 10 × 1048576 bytes, or 10 MiB. Below it, startAppWithCheck shows the
        // exit dialog instead of starting.
        if (availableStorage < 10 * 1048576L) {
            Logger.error(TAG, "STORAGE running LOW:" + availableStorage);
            isStorageRunningLow = true;
        } else {
            isStorageRunningLow = false;
        }
    }

    private void handleAds() {
        AdManager.init();
        StartupTimer.log(TAG + " handleAds");
    }

    private void trackNotify() {
        if (isFromNotification) {
            Analytics.runWhenInitialized(Analytics.NotifyEvents::logClick);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // isInit makes the storage check run only once, 10 ms after the first focus change; later
        // focus changes do nothing.
        if (!isInit) {
            isInit = true;
            mHandler.postDelayed(() -> checkStorage(), 10);
            StartupTimer.log(TAG + " onWindowFocusChanged");
        }
    }


    @Override
    protected void onDestroy() {
        clearAboutAd();
        super.onDestroy();
        if (mUpgradeTask != null) {
            // cancel(true) may interrupt the upgrade thread, and the handler cleanup below drops
            // any DelayedStartTask still waiting on it.
            mUpgradeTask.cancel(true);
        }

        if (mHandler != null) {
            // A null token removes every pending callback and message on this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void startApp() {
        startAppWithCheck();
    }

    private void realStartApp() {
        LocalDataSourceImpl.getInstance().init(this);
        LocalDataSourceImpl.getInstance().setEnabled(true);
        Logger.info("AbTest", "use local data strategy");

        // The guide flags are set before any routing branch runs.
        GuideManager.markGuideShown();
        GuideManager.setWelcomeNeeded(false);

        // A notification launch opens the main screen with the true flag and no deeplink, skipping
        // the GDPR check.
        if (isFromNotification) {
            MainActivity.start(this, true, null);
            finish();
            return;
        }

        if (isGdprShowed) {
            finish();
            MainActivity.start(this, false, deeplinkData);
        } else {
            finish();
            // A false result means no GDPR screen was launched, so the GDPR step is marked shown
            // and the main screen opens here.
            if (!startGdpr()) {
                GdprHelper.markGdprShown();
                MainActivity.start(this, false, deeplinkData);
            }
        }
    }

    /**
     *
     * @return true: gdpr will be shown.
     */
    private boolean startGdpr() {
        // State 1 is also what the false-consent branch stores, so on later calls this method
        // returns false straight away.
        int gdprstate = GdprHelper.getUserState();
        Logger.debug(TAG, "gdpr state=" + gdprstate);
        if(gdprstate == 1){
            GdprHelper.setAnalyticsEnabled(true);
            return false;
        }

        // When hasConsent is true, GdprActivity is started and true is returned, so realStartApp
        // does not open the main screen itself.
        if(GdprHelper.hasConsent()) {
            Logger.info(TAG, "isEu = true");
            Intent in_intent = new Intent(this, GdprActivity.class);
            startActivity(in_intent);
            return true;
        }else{
            Logger.info(TAG, "isEu = false");
            GdprHelper.setUserState(1);
            GdprHelper.setAnalyticsEnabled(true);
            return false;
        }
    }

    private void startAppWithCheck() {
        if (!isStorageRunningLow) {
            realStartApp();
            return;
        }
        // The disk cache is cleared in the background while the dialog blocks start-up. Its only
        // button finishes the activity.
        AsyncRunner.execute(() -> ImageLoader.get(App.getInstance()).clearDiskCache());

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.pbn_alert_phone_storage_not_available)
                .setTitle(R.string.pbn_alert_title_phone_storage_low)
                .setPositiveButton(R.string.pbn_common_btn_exit, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setCancelable(false);

        // An exception from show() finishes the activity instead of leaving it on the splash
        // screen.
        if (!isFinishing() && !isDestroyed()) {
            try {
                builder.show();
            } catch (Exception e){
                finish();
            }
        }
    }

    private void checkPermission() {
        if ("cn".equals("gp")) {
            if ("xiaomi".equals(AppConfig.FLAVOR)) {
                addMiIcon();
            }
            checkPhoneStatus();
        } else {
            initView();
        }
    }

    private void addMiIcon() {
        if (getWindow() == null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        ImageView imageView = new ImageView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The image is bottom-centred, with its margin taken from a dimension resource.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.s80);
        imageView.setImageResource(R.drawable.img_splash_xiaomi);
        // A failure to add the image is swallowed, so start-up continues without it.
        try {
            decorView.addView(imageView, params);
        } catch (Exception e) {
        }
    }

    private MultiplePermissionsListener multiplePermissionsListener = new MultiplePermissionsListener() {
        @Override
        public void onPermissionsChecked(MultiplePermissionsReport report) {
            // Start-up continues only when every permission is granted, and then waits 2500 ms. A
            // denial leads to the snackbar, whose dismissal finishes the activity.
            if (report.areAllPermissionsGranted()) {
                nWaitTime = 2500;
                initView();
            }
        }

        @Override
        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        }
    };

    private void checkPhoneStatus() {
        // Below API 23, permissions are granted at install time, so initView runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The composite listener passes each permission report both to
            // multiplePermissionsListener and to the snackbar listener.
            CompositeMultiplePermissionsListener miCompositePermissionListener = new CompositeMultiplePermissionsListener(multiplePermissionsListener,
                    SnackbarOnAnyDeniedMultiplePermissionsListener.Builder.with(getWindow().getDecorView(), CountryUtils.KEY_TERTIARY)
                            .withOpenSettingsButton(R.string.pbn_common_btn_settings)
                            .withCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    super.onDismissed(snackbar, event);
                                    finish();
                                }

                                @Override
                                public void onShown(Snackbar snackbar) {
                                    super.onShown(snackbar);
                                }
                            }).build());
            Dexter.withActivity(this)
                    .withPermissions(CountryUtils.KEY_SECONDARY, CountryUtils.KEY_PRIMARY)
                    .withListener(miCompositePermissionListener)
                    .check();
        } else {
            initView();
        }
    }

    private void clearAboutAd() {
    }

}
