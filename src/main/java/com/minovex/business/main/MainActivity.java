/*
 * Home screen that hosts the tab pages in a non-swipeable ViewPager driven by a tab bar. onCreate
 * builds the views, starts the picture analytics timers and, only when no deeplink data is
 * pending, shows either the daily free-tips dialog or a version check. onResume handles a pending
 * coloring deeplink, the new-data dot, the achievement dialogs and a delayed welcome image.
 * onNewIntent re-selects the requested tab and restarts launch tracking. One Handler carries all
 * delayed work, and onDestroy cancels or releases what onCreate and onResume started.
 */
package com.minovex.business.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.debug.log.DebugLog;
import com.minovex.App;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.analytics.AnalyzeTask;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.LaunchAnalytics;
import com.minovex.analytics.PicAnalyzer;
import com.minovex.analytics.PicScanTimer;
import com.minovex.analytics.PicStatsCounter;
import com.minovex.analytics.ShowAnalytics;
import com.minovex.business.ads.AdManager;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.business.color.draw.guide.GuideManager;
import com.minovex.business.daily.DailyClaimManager;
import com.minovex.business.library.bonus.DeeplinkManager;
import com.minovex.business.pay.FloatingTipAnimator;
import com.minovex.business.pay.PaymentManager;
import com.minovex.business.pay.PurchaseRecovery;
import com.minovex.business.pay.TipsDialogHelper;
import com.minovex.business.update.AppVersionClientImp;
import com.minovex.business.update.UpdateUIImp;
import com.minovex.business.update.v2.AppVersionClient;
import com.minovex.business.update.v2.UpdateUI;
import com.minovex.cloud.upload.CloudUploadManager;
import com.minovex.cloud.user.UserManager;
import com.minovex.color.fill.filler.FillColorFillerN;
import com.minovex.common.base.BaseActivity;
import com.minovex.data.category.CategoryManager;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.data.usage.AppUsageTracker;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.databinding.MainBaseBinding;
import com.minovex.library.base.AnimatorHelper;
import com.minovex.library.base.MemoryUtils;
import com.minovex.library.base.StringUtils;
import com.minovex.library.base.ToastUtil;
import com.minovex.notification.MainOpenRecord;
import com.minovex.notification.NightNotify;
import com.minovex.restful.bean.UpdateResp;
import com.minovex.startup.StartupTimer;
import com.minovex.ui.dialog.ColoringLinkDialog;
import com.minovex.ui.dialog.ToastHelper;

import java.lang.reflect.Field;

public class MainActivity extends BaseActivity implements TipsDialogHelper.FreeTipsCallback {
    private static final String TAG = "MainActivity";
    /**
     * Int extra read by gotoTab(Intent); a missing or negative value leaves the current tab as it
     * is.
     */
    public static final String EXTRA_TAB = "extraTab";
    public static final String KEY_INTENT_NOTIFY_FLAG = "fromNotification";
    public static final String KEY_INTENT_DLNK_DATA = "deeplinkData";

    /**
     * While true, showNewVersionIfNecessary skips the update UI. The delayed welcome in onResume
     * runs only when this and GuideManager.isWelcomeNeeded are both true.
     */
    private boolean needShowWelcome = false;

    private TipsDialogHelper mDailyFreeController;
    private UpdateUI mUpdateUI;
    private AppVersionClient mVersionClient;

    private MainPagerAdapter mAdapter;
    /**
     * Request code checked in onActivityResult; only result code 16 under it shows the network
     * error toast.
     */
    public static final int REQUEST_DRAW = 13;

    private MainBaseBinding mBinding;

    private FloatingTipAnimator mTipsFlyAnim;

    private Dialog achieveDialog;
    /**
     * Lets the welcome flag reach AchieveDialogManager on the first checkAchieve call only.
     */
    private boolean isFirstShowAchieve = true;


    private Handler mHandler;
    private ImageView ivWelcome;

    private PicScanTimer mPicScanAnalyze;

    private AnalyzeTask mAnalyzeSender;

    /**
     * The notification flag travels as an int, 1 or 0. When deeplink data is given, SINGLE_TOP and
     * CLEAR_TASK are added so the launch goes through a cleared task.
     */
    public static void start(Context context, boolean fromNotification, DeeplinkData data) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.putExtra(KEY_INTENT_NOTIFY_FLAG, fromNotification ? 1 : 0);
        if (data != null) {
            starter.putExtra(KEY_INTENT_DLNK_DATA, data);
            starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUsageTracker.saveVersionInfo();
        StartupTimer.log("MainActivity onCreate begin");
        super.onCreate(savedInstanceState);
        // Registered before the layout is set and cleared with a null activity in onDestroy.
        AdManager.setActivity((AdSdkManager) null, this);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        getWindow().setBackgroundDrawable(null);
        // Must exist before trackActLaunch and onResume, which both post to it.
        mHandler = new Handler();
        initViews();
        initOther();
        // Comes after initViews because gotoTab needs the binding's tab bar and pager.
        gotoTab(getIntent());
        Analytics.HomeScreenEvents.logShow();
        mPicScanAnalyze = new PicScanTimer();
        mPicScanAnalyze.start();
        PicStatsCounter.getInstance().noop();
        PicAnalyzer.reset();
        PicAnalyzer.getInstance().start();
        // With no pending deeplink, the free-tips dialog gets the first chance; the version fetch
        // starts only when that dialog was not shown.
        if (DeeplinkManager.getInstance().getData() == null) {
            mDailyFreeController = new TipsDialogHelper(this);
            if (!mDailyFreeController.tryShowDialog(this)) {
                mVersionClient = AppVersionClientImp.create();
                mVersionClient.fetch(resp -> showNewVersionIfNecessary(resp));
            }

        }

        if (PaymentManager.isSupported()) {
            PurchaseRecovery.recoverPurchases();
        }
        MainOpenRecord.recordMainOpen();

        UserManager.checkLoginState();
        trackActLaunch();
        System.out.println(FillColorFillerN.nVersion());
        // isInMultiWindowMode exists from API 24, hence the guard.
        if (Build.VERSION.SDK_INT >= 24) {
            isMultiScreen = isInMultiWindowMode();
            if (isMultiScreen) {
                recordMultiWindow();
            }
        }
        StartupTimer.log("MainActivity onCreate OK!");
        checkDailyGiftStatus();
        CloudUploadManager.getInstance().startIfNotRunning();
        ShowAnalytics.reset();
    }

    /**
     * Clears every pending Handler task first, including the welcome and user-expiry posts from
     * onResume. It then stops any earlier AnalyzeTask, starts a new one, and starts it again after
     * 2000 ms.
     */
    private void trackActLaunch() {

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mAnalyzeSender != null) {
            mAnalyzeSender.stop();
        }
        mAnalyzeSender = new AnalyzeTask();
        mAnalyzeSender.start(this);
        mHandler.postDelayed(() -> mAnalyzeSender.start(this), 2000);

        LaunchAnalytics.markAppStarted();
    }


    protected void onDebugMore() {
        throw new SecurityException();
    }

    private boolean checkPermission(final Context ctx) {
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        PicStatsCounter.getInstance().flush();
        if (mPicScanAnalyze != null) {
            mPicScanAnalyze.cancel();
        }
    }

    private void recordMultiWindow() {
    }

    private boolean isMultiScreen;

    private NewDataChecker check;

    /**
     * A new animator is built on each call; onDestroy cancels only the one held in mTipsFlyAnim.
     */
    private void playReceiveAnim(int fromHour) {
        mTipsFlyAnim = new FloatingTipAnimator(
                mBinding.rootLayout,
                getResources().getDimensionPixelSize(R.dimen.s200),
                getResources().getDimensionPixelSize(R.dimen.s12));
        mTipsFlyAnim.play(fromHour, null);
    }


    /**
     * A null response, or a pending welcome, shows nothing; only a successful response creates the
     * update UI.
     */
    private void showNewVersionIfNecessary(UpdateResp resp) {
        if (resp == null || needShowWelcome) {
            return;
        }
        if (resp.isSuccess()) {
            mUpdateUI = UpdateUIImp.create(this, mVersionClient);
            mUpdateUI.handleUpdateInfo(resp.getData());
        }
    }


    private void initOther() {
        NightNotify.getInstance().schedule(getApplication());
    }

    /**
     * Returns 0 once onDestroy has nulled the binding.
     */
    public int getCurrentPage() {
        if (mBinding != null && mBinding.viewPager != null) {
            return mBinding.viewPager.getCurrentItem();
        }
        return 0;
    }

    /**
     * Paging is disabled, so only the tab bar changes pages, and three offscreen pages keep every
     * tab alive. Also called again from the deeplink handlers, which builds a fresh adapter.
     */
    private void initViews() {
        mAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mBinding.viewPager.setPagingEnabled(false);
        mBinding.viewPager.setOffscreenPageLimit(3);
        mBinding.viewPager.setAdapter(mAdapter);
        mBinding.tabBar.setOnTabSelectedListener((position, reselected) -> {
            DebugLog.log(TAG, "onTabSelected " + position + " " + reselected);
            ToastHelper.dismissAll();
            // Returning false turns down the selection, as for the daily tab with no selected
            // category; the pager then stays put.
            if (position == 0) {
                Analytics.HomeScreenEvents.logLibClick();
            } else if (position == 1) {
                if(CategoryManager.getInstance().getSelectedCategory() == null){
                    ToastUtil.show(R.string.pbn_err_msg_no_daily_data);
                    return false;
                }
                Analytics.HomeScreenEvents.logDailyClick();
            } else if (position == 2){
                Analytics.HomeScreenEvents.logMyWorkClick();
            } else if(position == 3){
                Analytics.HomeScreenEvents.logNewsClick();
            }
            mBinding.viewPager.setCurrentItem(position, true);
            return true;
        });
        mBinding.tabBar.setupViewPager(mBinding.viewPager);
        jumpTo(0);
        setViewPagerScroller();
    }

    // Swaps ViewPager's private scroller (field "mScroller") for one with a fixed scroll duration.
    private void setViewPagerScroller() {
        // Any reflection failure is swallowed, so the pager keeps its stock scroller and scroll
        // duration.
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            FixedDurationScroller scroller = new FixedDurationScroller(mBinding.viewPager.getContext(),
                    new DecelerateInterpolator(3f));

            scrollerField.set(mBinding.viewPager, scroller);
        } catch (Exception ignored) {
        }
    }

    private void jumpTo(int id) {
        mBinding.tabBar.setCheckPos(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DRAW) {
            // Only this result code gets feedback; other results of the drawing request are
            // ignored.
            if (resultCode == 16) {
                ToastUtil.show(R.string.pbn_err_msg_network);
            }
        }
    }


    @Override
    protected void onResume() {
        DebugLog.print("[memory] onResume " + MemoryUtils.getMemoryInfo());

        super.onResume();
        if (mHandler != null) {
            // After 500 ms, both flags are cleared before showWelcome, so the welcome plays once
            // even across later resumes.
            mHandler.postDelayed(() -> {
                if (needShowWelcome && GuideManager.isWelcomeNeeded()) {
                    GuideManager.setWelcomeNeeded(false);
                    GuideManager.getInstance().resetHint();
                    needShowWelcome = false;
                    showWelcome();
                }
            }, 500);

            mHandler.post(() -> UserManager.checkUserExpired());
        }

        // false: views are not rebuilt here because onCreate already built them.
        checkOnColoringLink(false);

        checkNewDataStatus();

        // Runs on every resume; checkAchieve itself skips when a dialog is still showing.
        checkAchieve();
    }

    /**
     * Scales the welcome image in over 300 ms, waits 1000 ms after the end, then hides it. Both
     * steps return early once the activity is finishing or destroyed.
     */
    private void showWelcome() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        ivWelcome = findViewById(R.id.ivWelcome);
        ivWelcome.setImageResource(R.drawable.img_welcome);
        AnimatorSet set = AnimatorHelper.buildScaleAnimator(ivWelcome, 0.3f, 300);
        set.addListener(new Animator.AnimatorListener() {
            private void hideAfterDelay() {
                hideWelcome();
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mHandler.postDelayed(() -> {
                    hideAfterDelay();
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        ivWelcome.clearAnimation();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();

    }

    private void hideWelcome() {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (ivWelcome == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_welcom_hide_tips);
        // Keeps the image in the animation's end state instead of snapping back.
        animation.setFillAfter(true);
        ivWelcome.clearAnimation();
        ivWelcome.startAnimation(animation);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        LaunchAnalytics.reset();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mVersionClient != null) {
            mVersionClient.cancel();
        }

        if (mUpdateUI != null) {
            mUpdateUI.destroy();
        }

        if (mTipsFlyAnim != null) {
            mTipsFlyAnim.cancel();
        }

        if (mAnalyzeSender != null) {
            mAnalyzeSender.stop();
        }

        if (mPicScanAnalyze != null) {
            mPicScanAnalyze.markPicked();
        }

        if (coloringLinkDialog != null) {
            coloringLinkDialog.dismiss();
        }

        if (achieveDialog != null) {
            achieveDialog.dismiss();
        }

        PicAnalyzer.getInstance().stop();

        // References are dropped last, after the dialogs and tasks above have been stopped;
        // getCurrentPage then returns 0.
        check = null;
        mAdapter = null;
        mBinding = null;

        AdManager.setActivity((AdSdkManager) null, (Activity) null);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras.
        setIntent(intent);
        gotoTab(intent);
        checkOnNewBonusIntent();
        trackActLaunch();
    }

    /**
     * A matching bonus deeplink rebuilds the views and returns to tab 0.
     */
    private void checkOnNewBonusIntent() {
        final DeeplinkData bonusData = DeeplinkManager.getInstance().getDataIfMatches("bonus");
        if (bonusData != null) {
            initViews();
            mBinding.tabBar.setCheckPos(0);
            mBinding.viewPager.setCurrentItem(0);
        }
    }

    /**
     * Acts only when the coloring deeplink carries a non-empty id; needInit rebuilds the views
     * first.
     */
    private void checkOnColoringLink(boolean needInit) {
        DeeplinkData data = DeeplinkManager.getInstance().getDataIfMatches("coloring");
        if (data != null && !StringUtils.isEmpty(data.getColoring())) {

            if (needInit) {
                initViews();
            }

            handlerColoringLink(data.getColoring());
        }
    }

    /**
     * If progress is saved for the id, the link is consumed and only the pager moves, to page 3.
     * Otherwise tab 0 is selected and the link dialog opens.
     */
    private void handlerColoringLink(String id) {
        boolean isLocalFileExit = CacheStore.hasSavedProgress(id);
        DebugLog.log(TAG, "local file is exit:" + isLocalFileExit);

        if (isLocalFileExit) {
            DeeplinkManager.getInstance().consumeData("coloring");
            mBinding.viewPager.setCurrentItem(3);
        } else {
            mBinding.tabBar.setCheckPos(0);
            mBinding.viewPager.setCurrentItem(0);
            showColoringDialog(id);
        }
    }


    /**
     * Moves only the pager; the tab bar's checked position is not updated.
     */
    public void gotoTab(int i) {
        mBinding.viewPager.setCurrentItem(i);
    }


    private ColoringLinkDialog coloringLinkDialog;


    private void showColoringDialog(String id) {
        // The link is consumed before the dialog opens, so the next onResume does not open it
        // again. A dialog already showing is replaced.
        DeeplinkManager.getInstance().consumeData("coloring");
        if (coloringLinkDialog != null
                && coloringLinkDialog.isShowing()) {
            coloringLinkDialog.dismiss();
        }

        coloringLinkDialog = new ColoringLinkDialog(this, id);
        coloringLinkDialog.show();
    }


    private void gotoTab(Intent intent) {
        // Both the tab bar and the pager are set, keeping them in step; -1 marks the extra as
        // absent.
        int tabIndex = intent.getIntExtra(EXTRA_TAB, -1);
        if (tabIndex >= 0) {
            mBinding.tabBar.setCheckPos(tabIndex);
            mBinding.viewPager.setCurrentItem(tabIndex);
        }
    }

    @Override
    public void onFreeTipsReceived(boolean showAnim) {
        // 0 ms delay when showAnim is true, otherwise 1000 ms.
        mHandler.postDelayed(() -> playReceiveAnim(5), showAnim ? 0 : 1000);
    }

    /**
     * Returns null when the fragment is detached, hosted elsewhere, or after
     * destroyPicScanAnalyze.
     */
    public static PicScanTimer getPicScanAnalyze(Fragment fragment) {
        FragmentActivity act = fragment.getActivity();
        if (act == null) {
            return null;
        }

        if (act instanceof MainActivity) {
            PicScanTimer anal = ((MainActivity) act).mPicScanAnalyze;
            return anal;
        }

        return null;

    }

    /**
     * Only drops the reference without cancelling the timer; onStop and onDestroy then skip it
     * because of their null checks.
     */
    public static void destroyPicScanAnalyze(Fragment fragment) {
        FragmentActivity act = fragment.getActivity();
        if (act == null) {
            return;
        }

        if (act instanceof MainActivity) {
            MainActivity main = (MainActivity) act;
            if (main.mPicScanAnalyze != null) {
                main.mPicScanAnalyze = null;
            }

        }
    }

    private void checkNewDataStatus() {
        // A new checker is made on every resume. Its callback marks tab 2 with a dot and drops the
        // reference.
        check = new NewDataChecker(() -> {
            showDot(2, true);
            check = null;
        });
        check.check();
    }

    /**
     * Guards against updating the tab bar after the activity has started finishing.
     */
    public void showDot(int index, boolean show) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        mBinding.tabBar.setDotVisible(index, show);
    }

    private void checkDailyGiftStatus() {
        // The daily tab dot appears only when the claim flag is unset and nothing was claimed
        // today.
        if (DailyClaimManager.getClaimFlag() || DailyClaimManager.isClaimedToday()) {
            return;
        }
        showDot(1, true);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUsageTracker.init();
        // Exits the app after the normal back handling only while the A/B test is active.
        if (App.getInstance().isAbTestActive()) {
            App.getInstance().exitApp();
        }
    }

    /**
     * Skips when achievements are disabled or a dialog is still up. The first call passes the
     * welcome flag only for legacy users, and isFirstShowAchieve is cleared even when no dialog
     * results.
     */
    private void checkAchieve() {
        if (!AchieveManager.isEnabled()) {
            return;
        }
        if (achieveDialog != null && achieveDialog.isShowing()) {
            return;
        }
        AchieveDialogManager manager = new AchieveDialogManager(this);
        achieveDialog = manager.createDialog(isFirstShowAchieve && AppUsageTracker.isLegacyUser());
        if (isFirstShowAchieve) {
            isFirstShowAchieve = false;
        }
    }

}
