/*
 * Runs the coloring screen for one picture id, taken from the launching intent. It may first play
 * a shared-element transition from a cached preview bitmap, then loads the picture through
 * ImageDownloader. The picture goes to ColorViewMediator, and ColorDrawInitTask runs on a
 * background executor; handleColorImageInitComplete then sets initComplete, which unlocks saving,
 * tips and the exit dialog. Fill callbacks from the mediator drive tips and analytics, and when
 * every block is filled a replay save leads into ReplayControl and then FinishColoringActivity.
 * Saves are SaveTask runnables queued on the color image view, and their results come back on the
 * UI thread through handleSaveComplete. The flags isDownloading, isDownloaded, initComplete,
 * isBackPressed and shouldFinishThis, plus the dirty timestamp mLastColorChangeTime, decide what
 * each lifecycle callback and back press may do.
 */
package com.minovex.business.color.draw;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.ClickRecorder;
import com.minovex.analytics.LoadAnalytics;
import com.minovex.analytics.PicAnalysisTimer;
import com.minovex.analytics.PicAnalyzer;
import com.minovex.analytics.PicFlagRecorder;
import com.minovex.analytics.PicHintRecord;
import com.minovex.analytics.ShowAnalytics;
import com.minovex.analytics.MarketingAnalytics.FinishMarketing;
import com.minovex.business.ads.InterstitialAd2;
import com.minovex.business.ads.RewardedAd;
import com.minovex.business.color.CallbackRegistry;
import com.minovex.business.color.PreviewBitmapCache;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.business.color.draw.actions.ColorBillingListener;
import com.minovex.business.color.draw.actions.ColorViewMediator;
import com.minovex.business.color.draw.actions.DrawAnimations;
import com.minovex.business.color.draw.actions.FillTouchListener;
import com.minovex.business.color.draw.actions.ReplayControl;
import com.minovex.business.color.draw.ad.EnterAdHelper;
import com.minovex.business.color.draw.ad.ExitAdHelper;
import com.minovex.business.color.draw.ad.InterAdManager;
import com.minovex.business.color.draw.guide.GuideManager;
import com.minovex.business.color.tips.HintGiftUtil;
import com.minovex.business.color.widget.ColorItem;
import com.minovex.business.pay.PaymentManager;
import com.minovex.business.pay.TipManager;
import com.minovex.business.self.PendingIdStore;
import com.minovex.business.splash2.SplashAnimations;
import com.minovex.cloud.upload.CloudUploadManager;
import com.minovex.cloud.user.UserManager;
import com.minovex.color.fill.FillConfig;
import com.minovex.color.fill.model.source.ImageSource;
import com.minovex.color.fill.model.step.CallbackStep;
import com.minovex.color.fill.model.step.FillStep;
import com.minovex.color.fill.pdf.PdfRegionClient;
import com.minovex.color.fill.view.gestures.loader.ImageDecoder;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.util.CrashReporter;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.receiver.ImgChangeReceiver;
import com.minovex.data.jigsaw.JigsawRepository;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.data.userachieve.event.TagEventData;
import com.minovex.fill.model.PictureDetail;
import com.minovex.library.base.MemoryUtils;
import com.minovex.library.base.PendingAction;
import com.minovex.library.base.ToastUtil;
import com.minovex.purchase.model.BillingUpdatesListener2;
import com.minovex.ui.dialog.ExitConfirmDialog;
import com.minovex.ui.toast.TextToast;
import com.minovex.ui.widget.ImageTintTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Implements the tips controller's action listener and the mediator's fill-event listener, so tip
 * outcomes and fill progress are delivered to the methods further down this class.
 */
public class ColorDrawActivity extends BaseActivity implements ColorDrawTipsController.TipActionListener, ColorViewMediator.FillEventListener {
    private static final String TAG = "ColorDrawActivity";

    /**
     * Intent extra keys read by parseIntentData. When the transition name is missing or empty,
     * onCreate takes the plain download path and actFinish finishes without a return transition.
     */
    public static final String KEY_INTENT_ID = "id";
    public static final String KEY_INTENT_START_TAG = "start_tag";
    public static final String KEY_INTENT_TRANSITION = "transitionName";
    public static final String KEY_INTENT_CATE_NAME = "cate_name";
    public static final String KEY_INTENT_SHOW_AD = "show_ad";

    /**
     * Start tags are not interpreted here; mStartTag is passed unchanged to the finish page as
     * "start_tag".
     */
    public static final int START_FIRST = 1;
    public static final int START_RESTART = 2;
    public static final int START_CONTINUE = 3;

    /**
     * Result codes passed to setResult: DONE when back is pressed after the completed picture was
     * saved, EMPTY, NOT_CHANGED and CHANGED from the save state of an exit save, and DOWNLOAD_ERR
     * when loading fails.
     */
    public static final int RESULT_DONE = 12;
    public static final int RESULT_EMPTY = 13;
    public static final int RESULT_NOT_CHANGED = 14;
    public static final int RESULT_CHANGED = 15;
    public static final int RESULT_DOWNLOAD_ERR = 16;

    /**
     * Request code for FinishColoringActivity; when onActivityResult sees it, this screen
     * finishes.
     */
    private static final int REQUEST_FINISH_PAGE = 1111;

    /**
     * Save tags decide what handleSaveComplete does afterwards: EXIT sets the result and finishes,
     * REPLAY starts the replay, and ON_STOP only clears the dirty mark. onSaveInstanceState also
     * reads the tag of a save it cancels, so the EXIT or REPLAY follow-up still happens.
     */
    private static final int SAVE_FOR_EXIT = 1;
    private static final int SAVE_FOR_REPLAY = 2;
    private static final int SAVE_FOR_ON_STOP = 3;

    ColorDrawViewHolder binding;

    /**
     * Set when onSaveInstanceState has already saved synchronously, so that onStop skips its own
     * save. onStop resets it at the end of every pass.
     */
    private boolean isSaveInstanceCalledBeforeStop;

    private ImageDownloader imageDownloadUI;

    /**
     * Time of the last tip-error toast, used to show at most one such toast within any 2000 ms
     * window.
     */
    private long lastShowToastTime;

    private ColorDrawBase mDebugManager;

    private PictureDetail mImgBean;
    private BannerAdController mColorPanelBannerManager;
    private ExitAdHelper mExitAdManager;

    private ReplayControl mReplayControl;

    private int mStartTag;

    private ClickRecorder mPicClickRecorder;

    private ColorDrawInitTask mInitTask;
    private SaveTask mSaveTask;
    private PngSaveTask mSavePdfToPngTask;

    private ColorDrawTipsController mTipsController;

    private PicAnalysisTimer mPicTimeRecorder;

    /**
     * Set by the enter transition's start callback. The one-second fallback in prepareDownloadV21
     * starts the download only while this is still false.
     */
    private boolean isTransitionStarted;

    private Handler mHandler;

    /**
     * isDownloading and isDownloaded stop startDownload from running twice, since the
     * transition-end callback and the delayed fallback can both call it. onBackPressed also uses
     * them to tell a cancelled load from a finished one.
     */
    private boolean isDownloading;
    private boolean isDownloaded;
    private boolean isFillComplete;
    private boolean isFillCompleteSaved;
    private boolean initComplete;
    private boolean isPdfPngSaved;
    private String id;
    private String mTransitionName;
    private String mCateName;
    private LoadAnalytics mLoadPicAnalyze;
    /**
     * Set once back handling gets past its guards. Later presses are ignored, and onStart and
     * onStop then leave the pending exit save alone so that it can still finish the screen.
     */
    private boolean isBackPressed = false;

    private TextToast toast;

    private ExitConfirmDialog exitConfirmDialog;

    private ColorViewMediator mColorViewMediator;
    private boolean showAd;

    private ShowAnalytics.ShowSource mAnalyzeShowFrom;

    /**
     * On a billing update it calls removeAds. It is registered with the payment manager in
     * onCreate and removed in onDestroy.
     */
    private BillingUpdatesListener2 billingCallback = new ColorBillingListener(this::removeAds);

    /**
     * Time of the most recent colour change reported by the image view; -1 means no change is
     * waiting to be saved. It starts at 0 rather than -1, so the first exit or stop still triggers
     * a save even if nothing has been filled.
     */
    private long mLastColorChangeTime = 0;

    /**
     * Launches for a result with the caller's request code. showAd travels in the intent so that
     * parseIntentData can show the enter ad.
     */
    public static void startForResultA(Activity activity, String id, int startTag, String cateGoryName, int requestCode, boolean showAd) {
        Logger.log("[memory] " + activity + "startForResultA: " + MemoryUtils.getMemoryInfo());
        Intent intent = new Intent(activity, ColorDrawActivity.class);
        intent.putExtra(KEY_INTENT_ID, id);
        intent.putExtra(KEY_INTENT_START_TAG, startTag);
        intent.putExtra(KEY_INTENT_CATE_NAME, cateGoryName);
        intent.putExtra(KEY_INTENT_SHOW_AD, showAd);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts without a request code and with showAd false, so codes later passed to setResult are
     * not delivered to the caller.
     */
    public static void startForResult(Activity activity, String id, int startTag, String cateGoryName) {
        Logger.log("[memory] " + activity + "startForResult: " + MemoryUtils.getMemoryInfo());
        Intent intent = new Intent(activity, ColorDrawActivity.class);
        intent.putExtra(KEY_INTENT_ID, id);
        intent.putExtra(KEY_INTENT_START_TAG, startTag);
        intent.putExtra(KEY_INTENT_CATE_NAME, cateGoryName);
        intent.putExtra(KEY_INTENT_SHOW_AD, false);
        activity.startActivity(intent);
    }


    /**
     * Creation order: parse the intent (finish if no id), grant the tips gift, set up the image
     * view, the mediator and load analytics, choose the download path, then register billing, set
     * up exit ads and the tip helper. Touch on the image view stays off until onStart finds init
     * complete.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_color_draw);

        binding = ColorDrawViewHolder.create(this);

        // Without an id there is nothing to load, so the screen closes before any view or listener
        // is set up.
        if (!parseIntentData()) {
            finish();
            return;
        }

        CrashReporter.addEvent("ColorDrawActivity onCreate for imageId : " + id);

        // 记录信息
        CrashReporter.addDeviceInfo();

        applyTipsGift();

        binding.exitButton.setVisibility(View.INVISIBLE);
        // Every colour change stamps the current time, marking the work dirty so that the next
        // exit, stop or state save writes it.
        binding.colorImageView.setColorDrawChangeNotify(() -> {
            Logger.log("[dxy] fillColorImageView onColorDrawProgressChanged");
            mLastColorChangeTime = System.currentTimeMillis();
        });
        binding.colorImageView.setEnableTouch(false);

        binding.loadingContainer.setVisibility(View.INVISIBLE);
        binding.colorPanel.setVisibility(View.INVISIBLE);

        // This Handler is shared with the mediator and later with ReplayControl, so clearing its
        // queue in onBackPressed, actFinish or onDestroy also drops their pending posts.
        mHandler = new Handler();

        mColorViewMediator = new ColorViewMediator(binding.rootLayout, binding.colorImageView, binding.colorSelectionView, mHandler);
        mColorViewMediator.setListener(this);

        mLoadPicAnalyze = new LoadAnalytics();
        mLoadPicAnalyze.startLoad();

        // The shared-element path is used on API 21 through 27, and only when a transition name
        // was passed. All other cases load straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                && !TextUtils.isEmpty(mTransitionName)) {
            prepareDownloadV21();
        } else {
            prepareDownloadLow();
        }

        PaymentManager paymentManager = App.getInstance().getPayManager();
        if (paymentManager != null) {
            paymentManager.addListener(billingCallback);
        }

        // A VIP purchase turns off both the exit ad and the enter ad before either can be
        // requested.
        mExitAdManager = new ExitAdHelper(this);

        if (paymentManager != null && paymentManager.hasVipPurchase()) {
            Logger.info(TAG, "is vip, disable ads");
            mExitAdManager.disableExitAd();
            EnterAdHelper.setEnabled(false);
        }

        // Multi-window mode is checked here at creation and again in onConfigurationChanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                recordMultiWindow();
            }
        }

        // Built with the same hint button and tips view as the tips controller. initSketch
        // registers it as that controller's tips-count listener, and onDestroy releases it.
        moreTipsController = new DrawHelper(this, binding.rootLayout,
                binding.colorImageView, binding.moreHintButton, binding.tipsView);
        moreTipsController.start();
    }

    /**
     * Read by SaveTask.onResult right after the save, so handleSaveComplete can tell whether a
     * newer change arrived while the save ran.
     */
    private long getLastColorChangeTime() {
        return mLastColorChangeTime;
    }

    // region Tips gift
    private void applyTipsGift() {
        Logger.debug(TAG, "applyTipsGift");
        // A one-time grant of 3 paid tips, guarded by a persisted flag so that later openings do
        // not grant them again.
        if (!HintGiftUtil.isHintGiftReceived()) {
            Logger.debug(TAG, "receive gift hint 3");
            TipManager.addPaidTips(3);
            HintGiftUtil.setHintGiftReceived(true);
        }
    }
    // endregion

    // region Multi window
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                recordMultiWindow();
            }
        }
    }

    private void recordMultiWindow() {
    }
    // endregion

    // region Exit Ad
    private void removeAds() {
        // Each manager is null-checked because a purchase can arrive before initSketch has created
        // the banner controller.
        if (mColorPanelBannerManager != null) {
            mColorPanelBannerManager.disableBanner();
        }

        if (mExitAdManager != null) {
            mExitAdManager.disableExitAd();
        }

        EnterAdHelper.setEnabled(false);
    }
    // endregion

    // region prepare download

    private DrawHelper moreTipsController;

    /**
     * Shows the spinner and posts the download to the handler, so it starts after onCreate has
     * returned rather than inside it.
     */
    private void prepareDownloadLow() {
        binding.loadingProgressBar.setVisibility(View.VISIBLE);
        binding.tempImage.setVisibility(View.GONE);

        mHandler.post(() -> startDownload(true));
    }

    /**
     * Shows the cached preview in tempImage as the shared element while the enter transition runs,
     * and starts the download when the transition ends. With no usable preview it falls back to
     * prepareDownloadLow.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void prepareDownloadV21() {
        Bitmap previewBmp = PreviewBitmapCache.getInstance().get();

        if (previewBmp == null || previewBmp.isRecycled()) {
            prepareDownloadLow();
            return;
        }

        ImageView imTemp = binding.tempImage;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imTemp.getLayoutParams();
        // non-square preview: give the placeholder the preview's aspect ratio
        if (previewBmp.getWidth() != previewBmp.getHeight()) {
            // The 9:16 test uses integer division. For example, 900x1600 gives 100 == 100 and
            // 1080x1921 gives 120 == 120, so both use "9:16". A 1000x1500 preview gives 111 vs 93,
            // so the exact "1000:1500" ratio is used.
            if (previewBmp.getWidth() / 9 == previewBmp.getHeight() / 16) {
                lp.dimensionRatio = "9:16";
                imTemp.setLayoutParams(lp);
            } else {
                lp.dimensionRatio = previewBmp.getWidth() + ":" + previewBmp.getHeight();
                imTemp.setLayoutParams(lp);
            }
        }
        // The set combines ChangeBounds for position and size with ChangeImageTransform for the
        // image matrix. The system bars are excluded and the duration is 500 ms.
        ChangeBounds boundsTransition = new ChangeBounds();
        ChangeImageTransform imTransition = new ChangeImageTransform();
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition(boundsTransition);
        transitionSet.addTransition(imTransition);
        // 排除掉一定的过渡属性
        transitionSet.excludeTarget(android.R.id.statusBarBackground, true);
        transitionSet.excludeTarget(android.R.id.navigationBarBackground, true);
        transitionSet.setDuration(500);
        getWindow().setSharedElementEnterTransition(transitionSet);
        imTemp.setTransitionName(mTransitionName);
        imTemp.setScaleType(ImageView.ScaleType.FIT_CENTER);

        CrashReporter.addEvent("prepareDownloadV21 : imTemp setImageBitmap " + previewBmp + " begin.....");
        imTemp.setImageBitmap(previewBmp);

        CrashReporter.addEvent("prepareDownloadV21 : imTemp setImageBitmap " + previewBmp + "OK!");
        imTemp.setVisibility(View.VISIBLE);
        transitionSet.addListener(new Transition.TransitionListener() {

            @Override
            public void onTransitionStart(Transition transition) {
                // Recording the start is what stops the one-second fallback below from starting a
                // second download path.
                isTransitionStarted = true;
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The listener removes itself so the callback cannot fire twice. It then does
                // nothing if the screen is already closing.
                transitionSet.removeListener(this);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // The cached preview is cleared only after it has served as the placeholder.
                PreviewBitmapCache.getInstance().clear();
                startDownload(false);
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });

        // start the download anyway if the transition has not started within a second
        mHandler.postDelayed(() -> {
            // The fallback clears the preview and downloads itself; if the transition also ends,
            // the guard in startDownload keeps the load from running twice.
            if (!isTransitionStarted) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                PreviewBitmapCache.getInstance().clear();
                startDownload(false);
            }
        }, 1000);
    }

    /**
     * Switches from the initial spinner to the download progress bar, enables the exit button, and
     * starts ImageDownloader for id. The listener below receives local-ready, success and failure
     * callbacks.
     */
    private void startDownload(boolean isLowLevel) {
        if (isDownloading || isDownloaded) {
            return;
        }
        binding.loadingProgressBar.setVisibility(View.GONE);
        binding.exitButton.setVisibility(View.VISIBLE);
        // The exit button goes through onBackPressed, so a tap gets the same guards and save
        // handling as the back key.
        binding.exitButton.setOnClickListener(v -> onBackPressed());

        isDownloading = true;
        imageDownloadUI = new ImageDownloader(binding.imageProgressBar);
        imageDownloadUI.setListener(new ImageDownloader.LoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLocalReady() {
                // A locally available picture reveals the loading container and closes the load
                // timing. onSuccess still follows to finish the setup.
                binding.loadingContainer.setVisibility(View.VISIBLE);
                mLoadPicAnalyze.finish();
            }

            @Override
            public void onDownloadStart() {
                binding.loadingContainer.setVisibility(View.VISIBLE);
            }

            // Late callbacks after the screen is closing are dropped. Otherwise it stores the
            // picture, marks the download done, removes the loading container, creates the time
            // and click recorders, and calls initSketch, which needs mImgBean.
            @Override
            public void onSuccess(PictureDetail imgBean, boolean isLocalBitmap) {
                //当界面销毁时可能还会走到此回调，则不处理
                if (isDestroyed() || isFinishing()) {
                    return;
                }

                // 非本地才算成功加载
                if (!isLocalBitmap) {
                    mLoadPicAnalyze.markDownload(true);
                }
                mImgBean = imgBean;
                isDownloaded = true;
                isDownloading = false;

                View parent = binding.loadingContainer;

                // The loading container is detached from its parent for good, so later visibility
                // changes on it have no effect on screen.
                if (parent.getParent() != null) {
                    ((ViewGroup) parent.getParent()).removeView(parent);
                }
                mPicTimeRecorder = new PicAnalysisTimer(ColorDrawActivity.this, imgBean.getId());

                mPicClickRecorder = new ClickRecorder(mImgBean.getId());

                mColorViewMediator.initHelper(ColorDrawActivity.this);

                initSketch();
            }

            // Both flags are set as for a finished download, so a later back press is not treated
            // as a cancel. It reports the failure and closes with RESULT_DOWNLOAD_ERR.
            @Override
            public void onFailure(PictureDetail imgBean, boolean isLocalBitmap, Throwable e) {
                //当界面销毁时可能还会走到此回调，则不处理
                if (isDestroyed() || isFinishing()) {
                    return;
                }

                isDownloaded = true;
                isDownloading = false;
                setResult(RESULT_DOWNLOAD_ERR);
                mLoadPicAnalyze.markDownload(false);
                mLoadPicAnalyze.report();

                mAnalyzeShowFrom = ShowAnalytics.getSource();
                ShowAnalytics.finishWithResult(false);

                finish();

                if (e != null)
                    e.printStackTrace();
            }
        });
        imageDownloadUI.load(id);
    }

    // endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the per-picture UI: toast, zoom-back button, tips controller, banner controller and
     * mediator binding. It then starts ColorDrawInitTask on AsyncTask's thread pool, so it does
     * not wait behind other tasks on the default serial executor.
     */
    private void initSketch() {
        toast = new TextToast(this);

        binding.colorPanel.setVisibility(View.INVISIBLE);
        binding.zoomBackButton.setVisibility(View.GONE);

        binding.zoomBackButton.setOnClickListener(v -> mColorViewMediator.resetZoom());
        binding.zoomBackButton.setOnTouchListener(new ImageTintTouchListener(binding.zoomBackButton));

        mTipsController = new ColorDrawTipsController(this, binding.moreHintButton, binding.tipsView, binding.rootLayout);
        mTipsController.setTipsCountListener(moreTipsController);
        // The supplier is evaluated each time the controller asks, and returns the negation of the
        // mediator's checkSelectedBlock at that moment.
        mTipsController.setup(this, () -> !mColorViewMediator.checkSelectedBlock());

        mColorPanelBannerManager = new BannerAdController(this, binding.bannerContainer);
        mColorViewMediator.bindImage(mImgBean, toast);

        mInitTask = new ColorDrawInitTask(this, mImgBean);

        mInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Makes sure a foreground PNG exists for this id. An existing file sets isPdfPngSaved right
     * away; with a PdfRegionClient decoder a PngSaveTask renders it. With any other decoder and no
     * file, the flag is not set here.
     */
    private void savePdfToPngAsync(ImageDecoder decoder, int[] colorData) {
        File foregroundFile = CacheFiles.getForegroundFile(id);
        if (foregroundFile.exists()) {
            isPdfPngSaved = true;
            Logger.debug(TAG, "foreground png from pdf exists");
            return;
        }

        // While FillConfig.isOverridden() is true, processSave and onBackPressed test
        // isPdfPngSaved, so saving waits for this task to succeed.
        if (decoder instanceof PdfRegionClient) {
            mSavePdfToPngTask = new PngSaveTask(id,
                    CacheStore.getBitmapSize(mImgBean.getColorType(), mImgBean.getSizeType()),
                    (PdfRegionClient) decoder, success -> {
                // A failed render shows the load-error message and closes the screen without
                // saving.
                if (!success) {
                    ToastUtil.showResId(R.string.pbn_err_msg_img_load_err);
                    finish();
                    return;
                }
                isPdfPngSaved = true;
            });

            mSavePdfToPngTask.execute();
        }
    }

    private void loadBannerAds() {
        if (mColorPanelBannerManager != null) {
            mColorPanelBannerManager.showBanner();
        }
    }

    /**
     * When the finish page returns, this screen closes if it has not already. Every other request
     * goes to the tips controller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FINISH_PAGE) {
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
        } else {
            if (mTipsController != null) {
                mTipsController.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Guard order: the exit dialog (only after init), a repeated press, and a fill still in
     * progress. Then isBackPressed is set and the first matching case runs: cancel the load,
     * finish before init, finish when the PDF's PNG is missing, report a done picture, or save
     * first when the work is dirty.
     */
    @Override
    public void onBackPressed() {
        if (initComplete && onInterceptPressed()) {
            return;
        }

        // A press while a fill is in progress returns before isBackPressed is set, so the user can
        // press again once the fill ends.
        if (isBackPressed) {
            Logger.warn(TAG, "back button already pressed!");
            return;
        }
        if (mColorViewMediator != null && mColorViewMediator.isFillInProgress()) {
            Logger.warn(TAG, "onBackPress skipped while busy");
            return;
        }

        // An image that never finished loading aborts the show analytics instead of reporting a
        // result.
        if (mColorViewMediator == null || !mColorViewMediator.isImageLoaded()) {
            ShowAnalytics.abort();
        }
        isBackPressed = true;

        if (!isDownloaded) {
            if (isDownloading) {
                Analytics.AchievementCardEvents.logLoadResultCancel();
                mAnalyzeShowFrom = ShowAnalytics.getSource();
            }
            if (imageDownloadUI != null)
                imageDownloadUI.cancelAll();

            // merge log and finish
            if (mLoadPicAnalyze != null) {
                mLoadPicAnalyze.markCancel();
                mLoadPicAnalyze.report();
            }
            actFinish();
        } else if (!initComplete) {
            // merge log and finish
            if (mLoadPicAnalyze != null) {
                mLoadPicAnalyze.markCancel();
                mLoadPicAnalyze.report();
            }

            actFinish();
        } else if (FillConfig.isOverridden() && !isPdfPngSaved) {
            // In overridden fill mode without the PNG, processSave would refuse to save, so the
            // screen exits without saving.
            actFinish();
        } else {
            // After the replay save, isFillCompleteSaved is true, so back reports RESULT_DONE
            // directly and no second save runs.
            if (isFillCompleteSaved) {
                ImgChangeReceiver.notifyImgModeChange(this, mImgBean.getId(), 2);
                setResult(RESULT_DONE);
                actFinish();
            } else {
                // Queued handler work is dropped before the exit save, so it cannot run while the
                // save is in flight.
                mHandler.removeCallbacksAndMessages(null);

                // When nothing changed since the last successful save (-1), no save is needed and
                // the screen finishes at once. In that case the activity result is not set here.
                if (mLastColorChangeTime != -1) {
                    scheduleSave(SAVE_FOR_EXIT);
                } else {
                    actFinish();
                }
            }
        }
    }

    /**
     * Returns true when the confirm dialog took over the press. Choosing leave calls onBackPressed
     * again; choosing stay does nothing.
     */
    private boolean onInterceptPressed() {
        if (ExitConfirmDialog.shouldShowExitConfirm()) {
            exitConfirmDialog = new ExitConfirmDialog(this, new ExitConfirmDialog.ExitListener() {
                @Override
                public void onLeave() {
                    onBackPressed();
                }

                @Override
                public void onStay() {
                }
            });
            exitConfirmDialog.show();
            return true;
        }
        return false;
    }

    /**
     * The toast is created in initSketch, so tip errors before init are ignored. Example: a
     * failure at t=10000 shows the toast, one at 11500 is dropped (1500 is not above 2000), and
     * one at 12100 shows again.
     */
    private void processTipAdsNotReady() {
        if (!initComplete) {
            return;
        }

        long curTime = System.currentTimeMillis();
        if (curTime - lastShowToastTime > 2000) {
            toast.showResId(R.string.pbn_err_msg_tip_video_not_ready);
            lastShowToastTime = curTime;
        }
    }

    private void processTipAdsNetworkErr() {
        if (!initComplete) {
            return;
        }

        long curTime = System.currentTimeMillis();
        if (curTime - lastShowToastTime > 2000) {
            toast.showResId(R.string.pbn_err_msg_network);
            lastShowToastTime = curTime;
        }
    }

    /**
     * Clears the first-touch listener set in handleColorImageInitComplete, counts one hint use for
     * this id, and lets the mediator show the hint.
     */
    private void processTips() {
        if (!initComplete) {
            return;
        }

        binding.colorImageView.setFirstTouchListener(null);

        PicHintRecord.create().increment(id);

        mColorViewMediator.processTips();
    }

    /**
     * Skipped once the finish page has been launched (shouldFinishThis). Otherwise it posts the
     * user-expiry check and resumes the timer and tips controller.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        if (isDestroyed() || isFinishing() || shouldFinishThis) {
            return;
        }

        if (mHandler != null) {
            mHandler.post(()->{
                UserManager.checkUserExpired();
            });
        }
        if (mPicTimeRecorder != null) {
            mPicTimeRecorder.resume();
        }


        if (mTipsController != null) {
            mTipsController.onResume();
        }

    }

    /**
     * The timer and tips controller pause only while the screen is not closing and not handing
     * over to the finish page.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause");

        if (isDestroyed() || isFinishing() || shouldFinishThis) {
            return;
        }
        if (mPicTimeRecorder != null) {
            mPicTimeRecorder.pause();
        }

        if (mTipsController != null) {
            mTipsController.onPause();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Saves on leaving the foreground unless a state save already ran, a back-press exit save is
     * pending, init is not done, or the picture is complete. If the finish page was launched, it
     * finishes here instead.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.info(TAG, "onStop");

        if (isDestroyed() || isFinishing()) {
            return;
        }
        // After this finish call isFinishing is true, so the save block below is skipped.
        if (shouldFinishThis) {
            finish();
        }

        if (toast != null) {
            toast.cancel();
        }
        if (isSaveInstanceCalledBeforeStop) {
            Logger.info(TAG, "onSavedInstanceState has called, skip save");
        }
        // After a back press the pending exit save is left to run, so that it still finishes the
        // screen.
        if (!isSaveInstanceCalledBeforeStop && !isBackPressed && !isDestroyed() && !isFinishing() && initComplete && !isFillComplete) {
            // A pending save is dropped; once cancelled it neither writes nor reports, and
            // scheduleSave below starts a fresh one.
            if (mSaveTask != null) {
                mSaveTask.cancel(true);
            }

            // The selected block is kept so that onStart can select it again, because scheduleSave
            // clears the selection before saving.
            if (mColorViewMediator != null && mColorViewMediator.getSelectedBlock() != null) {
                mSavedSelection = mColorViewMediator.getSelectedBlock();
            }

            // The on-stop save is queued only if a colour change is still unsaved.
            if (mLastColorChangeTime != -1) {
                scheduleSave(SAVE_FOR_ON_STOP);
            }
        }

        if (mPicClickRecorder != null) {
            mPicClickRecorder.flush();
        }

        if (mColorViewMediator != null) {
            mColorViewMediator.showTipFor();
        }
        // Resetting the flag at the end of every pass means a state save only suppresses the save
        // of the stop that follows it.
        isSaveInstanceCalledBeforeStop = false;
    }

    /**
     * Cancels a save left over from onStop unless the user is exiting, then restores the saved
     * selection and turns touch back on. Touch is enabled here only once init is complete.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Logger.info(TAG, "onLoadStart");
        if (isDestroyed() || isFinishing() || shouldFinishThis) {
            return;
        }
        // Any save still pending from onStop is cancelled, so its result no longer changes the
        // activity result. A pending exit save is kept.
        if (mSaveTask != null && !isBackPressed) {
            mSaveTask.cancel(true);
        }

        if (isDestroyed() || isFinishing() || !initComplete) {
            return;
        }
        // mSavedSelection holds two ints that are passed back to fillBlock; it is cleared so that
        // the restore happens once.
        if (mSavedSelection != null && mColorViewMediator != null) {
            mColorViewMediator.fillBlock(mSavedSelection[0], mSavedSelection[1]);
            mSavedSelection = null;
        }
        binding.colorImageView.setEnableTouch(true);
        binding.colorSelectionView.setEnableTouch(true);
    }

    /**
     * Saves synchronously before state is stored. It drops any pending SaveTask but keeps that
     * task's tag, clears the selection, queues a direct write on the image view, and blocks the
     * main thread until the write finishes or 3000 ms pass.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info(TAG, "onSaveInstanceState");
        if (isDestroyed() || isFinishing() || shouldFinishThis) {
            return;
        }
        if (isDestroyed() || isFinishing() || !initComplete) {
            return;
        }

        Logger.info(TAG, "processBackup save");
        // Set before the dirty check, so the next onStop skips saving even when this method
        // returns without writing.
        isSaveInstanceCalledBeforeStop = true;

        // 没变过不存档
        if (mLastColorChangeTime == -1) {
            return;
        }

        // The cancelled task's tag is kept so that its EXIT or REPLAY follow-up runs below once
        // the synchronous write is done.
        int lastSaveTag = -1;
        if (mSaveTask != null) {
            mSaveTask.cancel(true);
            lastSaveTag = mSaveTask.tag;
        }
        if (mColorViewMediator != null && mColorViewMediator.getSelectedBlock() != null) {
            mSavedSelection = mColorViewMediator.getSelectedBlock();
        }

        if (mColorViewMediator != null) {
            mColorViewMediator.clearSelection();
        }

        final CountDownLatch latch = new CountDownLatch(1);

        CallbackStep callback = new CallbackStep();
        // The write is wrapped so that an exception still reaches countDown, which keeps the main
        // thread from waiting the full timeout because of a failed write.
        callback.action = () -> {
            try {
                CacheStore.saveEditedWork(id, mImgBean.getColorType(), mImgBean.getSizeType(), binding.colorImageView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            latch.countDown();
        };
        // Queued through the image view's task runner like SaveTask, so the write happens in order
        // with fills already queued.
        binding.colorImageView.runTask(callback);

        Logger.info(TAG, "main thread wait save callback");
        try {
            // If the write takes longer than 3000 ms, execution goes on anyway; an interrupt is
            // printed and ignored.
            latch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.info(TAG, "save done");
        // Repeats what handleSaveComplete would have done for the cancelled task: finish for an
        // exit save, or start the replay for a completion save.
        if (lastSaveTag == SAVE_FOR_EXIT) {
            finish();
        } else if (lastSaveTag == SAVE_FOR_REPLAY) {
            prepareReplay();
        }
    }

    /**
     * Shuts down ads, replay, banner, download, tasks, the image view, handler work, tips helpers,
     * toast, mediator and dialog, then unregisters billing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        CrashReporter.addEvent("ColorDrawActivity onDestroy begin...");

        // The enter interstitial is closed unless the finished picture was saved or the exit ad
        // was shown.
        if (!isFillCompleteSaved && (mExitAdManager == null || !mExitAdManager.getShown())) {
            InterstitialAd2.closeInterstitial("inter01");
        }
        RewardedAd.closeRewarded("reward01");

        if (mReplayControl != null) {
            mReplayControl.cancel();
        }

        if (mColorPanelBannerManager != null) {
            mColorPanelBannerManager.hideBanner();
        }

        if (imageDownloadUI != null)
            imageDownloadUI.cancelAll();

        // The init task is cancelled only if it is still pending or running.
        if (mInitTask != null && mInitTask.getStatus() != AsyncTask.Status.FINISHED) {
            mInitTask.cancel(true);
        }

        if (mSaveTask != null) {
            mSaveTask.cancel(true);
        }

        if (mSavePdfToPngTask != null) {
            mSavePdfToPngTask.cancel(true);
        }


        // The init task's bitmaps are released from the image view's release callback, so they are
        // freed only after the view reports it has let go of them.
        if (binding.colorImageView != null) {
            binding.colorImageView.setProgramReleaseCallback(() -> {
                CrashReporter.addEvent("[BitmapRef] ColorDrawActivity fillColorImageView Release finished!");
                if (mInitTask != null) {
                    mInitTask.releaseBitmaps();
                }
            });
            binding.colorImageView.release();
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mTipsController != null) {
            mTipsController.onDestroy();
        }

        if (moreTipsController != null) {
            moreTipsController.release();
        }

        if (toast != null) {
            toast.cancel();
        }
        if (mColorViewMediator != null) {
            mColorViewMediator.release();
        }

        if (exitConfirmDialog != null) {
            exitConfirmDialog.dismiss();
        }

        // Marks the guide as shown on every destroy, whether or not the picture was colored.
        GuideManager.markGuideShown();
        PaymentManager paymentManager = App.getInstance().getPayManager();
        if (paymentManager != null) {
            paymentManager.removeListener(billingCallback);
        }

        CrashReporter.addEvent("ColorDrawActivity onDestroy OK!");
    }

    /**
     * Reads id, start tag (default -1), transition name, category name and the ad flag. Returns
     * false only when the intent or id is missing. The enter ad is shown here when requested and
     * an id is present.
     */
    private boolean parseIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        id = intent.getStringExtra(KEY_INTENT_ID);
        mStartTag = intent.getIntExtra(KEY_INTENT_START_TAG, -1);
        mTransitionName = intent.getStringExtra(KEY_INTENT_TRANSITION);
        mCateName = intent.getStringExtra(KEY_INTENT_CATE_NAME);
        showAd = intent.getBooleanExtra(KEY_INTENT_SHOW_AD, false);

        if (showAd && id != null) {
            EnterAdHelper.showEnterAd(this);
        }

        return id != null;
    }

    /**
     * Turns off touch on both views so no fill lands during the save. EXIT and ON_STOP clear the
     * selection first; REPLAY keeps it. Any other tag value does nothing.
     */
    private void scheduleSave(int tag) {
        binding.colorSelectionView.setEnableTouch(false);
        binding.colorImageView.setEnableTouch(false);

        if (tag == SAVE_FOR_EXIT) {
            mColorViewMediator.clearSelection();
            processSave(tag);
        } else if (tag == SAVE_FOR_REPLAY) {
            processSave(tag);
        } else if (tag == SAVE_FOR_ON_STOP) {
            mColorViewMediator.clearSelection();
            processSave(tag);
        }
    }

    /**
     * Prepares tempImage as the only visible shared element for the return transition. It removes
     * the loading container, tips views and the live image view, then shows the saved thumbnail,
     * or the foreground file if there is no thumbnail.
     */
    private void prepareQuitAnimation() {
        Logger.log("prepareQuitAnimation mTransitionName = " + mTransitionName);
        // Without a transition name there is no return transition, and actFinish simply calls
        // finish.
        if (TextUtils.isEmpty(mTransitionName)) {
            return;
        }

        binding.tempImage.setVisibility(View.INVISIBLE);
        binding.rootLayout.removeView(binding.loadingContainer);
        binding.rootLayout.removeView(binding.tipsView);
        binding.rootLayout.removeView(binding.moreHintButton);
        binding.imageContainer.removeView(binding.colorImageView);

        Bitmap bitmap = null;
        File thumbFile = CacheFiles.getThumbFile(id);
        File fgFile;
        if (thumbFile.exists()) {
            bitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
        } else if ((fgFile = CacheFiles.getForegroundFile(id)).exists()) {
            bitmap = BitmapFactory.decodeFile(fgFile.getAbsolutePath());
        }

        // If neither file exists or decodes, tempImage stays invisible and the transition runs
        // without an image.
        if (bitmap != null) {
            binding.tempImage.setVisibility(View.VISIBLE);
            binding.tempImage.setBackgroundColor(Color.WHITE);
            CrashReporter.addEvent("prepareQuitAnimation : imTemp setImageBitmap " + bitmap + " begin.....");
            binding.tempImage.setImageBitmap(bitmap);
            CrashReporter.addEvent("prepareQuitAnimation : imTemp setImageBitmap " + bitmap + " ok!");
        }
    }

    /**
     * Clears handler work and hides the banner, then asks for an exit ad. If the ad shows,
     * finishing waits for onAdClosed. Otherwise it finishes directly or, when a transition name
     * exists, through the framework back handling.
     */
    private void actFinish() {
        mHandler.removeCallbacksAndMessages(null);
        if (mColorPanelBannerManager != null) {
            mColorPanelBannerManager.hideBanner();
        }

        boolean isShow = mExitAdManager.requestExitAd(new InterstitialAd2.InterstitialCloseListener() {

            @Override
            public void onAdClosed() {
                finish();
            }
        });
        if (isBackPressed) {
            Analytics.ColoringScreenEvents.logBackClick(isShow);
        }
        if (isShow) {
            return;
        }

        if (TextUtils.isEmpty(mTransitionName)) {
            finish();
        } else {
            prepareQuitAnimation();
            // Calls Activity's own back handling, not this class's override, so the guards above
            // are not re-entered. On Lollipop and later it finishes after the shared-element
            // return transition.
            super.onBackPressed();
        }
    }

    /**
     * Queues a SaveTask on the image view's task runner, behind fills already queued. It does
     * nothing before init, or in overridden fill mode until the PDF's PNG exists.
     */
    private void processSave(int tag) {
        if (!initComplete) {
            return;
        }

        if (FillConfig.isOverridden() && !isPdfPngSaved) {
            Logger.error(TAG, "PdfToPngTask not done!!!");
            return;
        }

        // The older task is cancelled, which drops its activity reference so it neither saves nor
        // reports. The new tag replaces the old one.
        if (mSaveTask != null) {
            mSaveTask.cancel(true);
        }
        mSaveTask = new SaveTask(this, tag);

        CallbackStep callback = new CallbackStep();
        callback.action = mSaveTask;
        binding.colorImageView.runTask(callback);
    }

    /**
     * Block selection taken from getSelectedBlock when a save clears it; onStart passes [0] and
     * [1] to fillBlock.
     */
    private int[] mSavedSelection;

    @Override
    public void tipSuccessAction() {
        processTips();
    }

    @Override
    public void tipFailedAction(int code) {
        // Code 5 shows the network message; every other failure code shows the ad-not-ready
        // message. Both are throttled.
        if (code == 5) {
            processTipAdsNetworkErr();
        } else {
            processTipAdsNotReady();
        }
    }

    /**
     * Reports the load result to analytics (the show source only if the user has not backed out).
     * A failure closes with RESULT_DOWNLOAD_ERR; success removes the placeholder and refreshes the
     * tips ad.
     */
    @Override
    public void onImageLoaded(boolean success) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (!isBackPressed) {
            mAnalyzeShowFrom = ShowAnalytics.getSource();
            ShowAnalytics.finishWithResult(success);
        }
        mLoadPicAnalyze.markLoad(success);
        mLoadPicAnalyze.report();
        if (!success) {
            setResult(RESULT_DOWNLOAD_ERR);
            finish();
            return;
        }
        binding.loadingProgressBar.setVisibility(View.GONE);
        binding.tempImage.setImageBitmap(null);
        binding.tempImage.setVisibility(View.GONE);
        Analytics.RewardedAdEvents.logPrepareAd();

        mTipsController.refreshAd();

        try {
            PicAnalyzer picAnalyzer = PicAnalyzer.getInstance();
            picAnalyzer.sendClick(id);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onFirstAreaFill() {
        Analytics.PicFinishEvents.logStartColoringRate(id);
        PicFlagRecorder.markFlag1(id);
        // The time recorder is created in onSuccess, before the first fill can happen.
        mPicTimeRecorder.start();
    }

    /**
     * Decoder tiles are ready, so the PNG copy of a PDF can be rendered now.
     */
    @Override
    public void onTileInited(ImageDecoder decoder, int[] colorData) {
        savePdfToPngAsync(decoder, colorData);
    }

    /**
     * Each area fill restarts the hint timer and asks the tips controller to refresh.
     */
    @Override
    public void onAreaFillProgress(int done, int total, int colorId) {
        mTipsController.requestRefresh(true);
        mTipsController.restartHintTimer(true);
    }

    /**
     * Runs the completion work once done equals total, for example 120 of 120 blocks: analytics,
     * flags, marketing, splash and pending-id marks, jigsaw pieces, achievements, time and click
     * reports, and finally a replay save.
     */
    @Override
    public void onBlockFillProgress(int done, int total) {
        if (done == total) {
            isFillComplete = true;

            Analytics.ColoringScreenEvents.logFinish();

            PicHintRecord.create().report(id);

            Analytics.PicFinishEvents.logFinishRate(id);
            PicFlagRecorder.markFlag2(id);
            FinishMarketing.onFinish();
            InterAdManager.recordCompletion();

            SplashAnimations.getInstance().setPendingValue(id);

            GuideManager.getInstance().logHintDone();

            PendingIdStore.getInstance().addPendingId(id);

            recordJigsawLogic();

            checkUserAchieve();

            mPicTimeRecorder.stop();
            Analytics.PicCostTimeEvents.logCostTime(id, mPicTimeRecorder.getRecordedSeconds());

            if (mPicClickRecorder != null) {
                mPicClickRecorder.reportCount();
            }
            // The replay save runs after all the reports; its result starts prepareReplay through
            // handleSaveComplete.
            scheduleSave(SAVE_FOR_REPLAY);
        }
    }

    private void recordJigsawLogic() {
        // Pieces are claimed for any category other than "jigsaw", including a null category name,
        // since "jigsaw".equals(null) is false.
        if (!"jigsaw".equals(mCateName)) {
            JigsawRepository.getInstance().claimPieces(id);
        }
    }

    /**
     * Builds the coloured-event data: classify 2 maps to "news", 1 to "bonus", and any other value
     * to an empty category. tagIds is set only when the picture has at least one category id.
     */
    private void checkUserAchieve() {
        TagEventData data = new TagEventData();
        data.classify = id;
        if (mImgBean.getClassify() == 2) {
            data.category = "news";
        } else if (mImgBean.getClassify() == 1) {
            data.category = "bonus";
        } else if (mImgBean.getClassify() == 0) {
            data.category = "";
        } else {
            data.category = "";
        }
        String[] categoryIds = mImgBean.getCategoryIds();
        if (categoryIds != null && categoryIds.length != 0) {
            data.tagIds = new ArrayList<>();
            data.tagIds.addAll(Arrays.asList(categoryIds));
        }

        AchieveManager.getInstance().triggerEvent(AchieveEventData.AchieveEvent.COLORED, data);
    }

    /**
     * A tap outside the matching block adds to the click count and triggers a refresh without the
     * flag used for area fills.
     */
    @Override
    public void onClickAreaNotMatchBlock() {
        if (mPicClickRecorder != null) {
            mPicClickRecorder.increment();
        }

        mTipsController.requestRefresh(false);
    }

    // region TipsEvent
    private boolean shouldFinishThis = false;

    /**
     * Colour clicks only mark a refresh as pending; they do not trigger one.
     */
    @Override
    public void onColorClicked(int position, ColorItem colorItem) {
        mTipsController.markRefreshPending();
    }

    @Override
    public void onBlockSelected(int index) {
        if (moreTipsController != null) {
            moreTipsController.onBlockSelected(index);
        }
    }

    /**
     * The zoom-back button shows from twice the initial scale. With an initial scale of 1.0, a
     * scale of 2.0 shows it and 1.9 hides it. After init, numbers are hidden at the initial scale
     * and shown once the scale differs by 0.001 or more.
     */
    @Override
    public void onScaleChanged(float scaleNow, float scaleInited) {
        boolean showTips = scaleNow >= (2 * scaleInited);
        binding.zoomBackButton.setVisibility(showTips ? View.VISIBLE : View.GONE);

        if (!initComplete || shouldFinishThis) {
            return;
        }

        // The view is redrawn only when the number flag actually changes.
        if (Math.abs(scaleInited - scaleNow) < 0.001F) {
            if (binding.colorImageView.isNumberEnabled()) {
                binding.colorImageView.setNumberEnable(false);
                binding.colorImageView.postInvalidate();
            }
        } else {
            if (!binding.colorImageView.isNumberEnabled()) {
                binding.colorImageView.setNumberEnable(true);
                binding.colorImageView.postInvalidate();
            }
        }
    }

    /**
     * A save job run by the image view's task runner. It writes the edited work, sorts the
     * executed steps into a state code, and passes the tag, state and latest change time to
     * handleSaveComplete on the UI thread.
     */
    private static class SaveTask implements Runnable {
        ColorDrawActivity activity;
        int tag;
        boolean cancelled;

        SaveTask(ColorDrawActivity activity, int tag) {
            this.activity = activity;
            this.tag = tag;
        }

        /**
         * Marks the task and drops the activity reference. If the runner starts it later, run sees
         * a null activity and reports nothing.
         */
        void cancel(boolean force) {
            cancelled = true;
            activity = null;
        }

        /**
         * A null result means there is nothing to report. Cancelled tasks and closing activities
         * are also dropped, so handleSaveComplete runs only for a live, uncancelled save.
         */
        protected void onResult(Object result) {
            if (result == null) {
                return;
            }
            if (cancelled) {
                return;
            }
            ColorDrawActivity colorDrawActivity = activity;
            if (colorDrawActivity == null || colorDrawActivity.isDestroyed()) {
                return;
            }

            final int state = (Integer) result;
            // The change time is read after the write, so handleSaveComplete can tell whether a
            // colour change arrived after this point.
            long lastColorChangeTime = colorDrawActivity.getLastColorChangeTime();
            if (colorDrawActivity.isDestroyed() || colorDrawActivity.isFinishing()) {
                return;
            }
            // The result is moved to the UI thread because handleSaveComplete changes views, the
            // activity result and fields that the UI thread also uses.
            colorDrawActivity.runOnUiThread(() -> saveComplete(colorDrawActivity, state, lastColorChangeTime));
        }

        private void saveComplete(ColorDrawActivity activity, int state, long lastColorChangeTime) {
            activity.handleSaveComplete(tag, state, lastColorChangeTime);
        }

        @Override
        public void run() {
            ColorDrawActivity colorDrawActivity = activity;
            // No activity (cancelled) or no picture data means nothing is written and nothing is
            // reported.
            if (colorDrawActivity == null) {
                onResult(null);
                return;
            }
            if (colorDrawActivity.mImgBean == null) {
                onResult(null);
                return;
            }

            String id = colorDrawActivity.mImgBean.getId();
            int colorType = colorDrawActivity.mImgBean.getColorType();
            try {
                Logger.debug("[saveToLocalArchive] id = " + id + ", tag = " + tag + ", colorType = " + colorType);
                CacheStore.saveEditedWork(id, colorDrawActivity.mImgBean.getColorType(),
                        colorDrawActivity.mImgBean.getSizeType(), colorDrawActivity.binding.colorImageView);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write reports state 0. handleSaveComplete still finishes an exit or
                // starts the replay, but it skips the upload and keeps the work marked dirty.
                onResult(0);
                return;
            }
            // A null step list is not reported at all, so no follow-up runs for that tag.
            List<FillStep> steps = colorDrawActivity.binding.colorImageView.getExecutedTask();
            if (steps == null) {
                onResult(null);
                return;
            }

            // 0: not saved, 1: nothing filled, 3: unchanged, 2: changed
            if (steps.size() == 0) {
                onResult(1);
            } else if (steps.size() == colorDrawActivity.mColorViewMediator.getTaskCount()) {
                // For example, with a mediator task count of 40, 40 executed steps give state 3,
                // while 12 give state 2.
                onResult(3);
            } else {
                onResult(2);
            }
        }
    }

    /**
     * Clears mSaveTask, then acts on the tag. EXIT sets the result from the state (2 also
     * uploads), notifies with mode 1 and finishes. REPLAY uploads unless state is 0 and starts the
     * replay. ON_STOP only updates the dirty mark below.
     */
    private void handleSaveComplete(int tag, int state, long lastColorChangeTime) {
        CrashReporter.addEvent("handleSaveComplete " + id + ", tag = " + tag + " begin, state = "
                + state + ", type = " + mImgBean.getColorType()
                + ", lastColorChangeTime = " + lastColorChangeTime
        );

        mSaveTask = null;

        if (tag == SAVE_FOR_EXIT) {
            if (state == 1) {
                setResult(RESULT_EMPTY);
            } else if (state == 3) {
                setResult(RESULT_NOT_CHANGED);
            } else if (state == 2) {
                CloudUploadManager.getInstance().submitWork(mImgBean.getId());
                setResult(RESULT_CHANGED);
            }
            ImgChangeReceiver.notifyImgModeChange(this, mImgBean.getId(), 1);
            actFinish();
        } else if (tag == SAVE_FOR_REPLAY) {
            if (state != 0) {
                CloudUploadManager.getInstance().submitWork(mImgBean.getId());
            }

            prepareReplay();
        }

        // The dirty flag is cleared only if no colour change arrived after the task read the
        // timestamp. Example: the task captured 1000, a fill at 1005 set the field to 1005, so the
        // field stays dirty and the next save still happens. A failed save leaves it dirty too.
        if (state != 0 && lastColorChangeTime == mLastColorChangeTime) {
            mLastColorChangeTime = -1;
        }

        CrashReporter.addEvent("handleSaveComplete " + id + ", tag = " + tag + " end!");
    }

    // endregion

    // region init events
    void handleColorImageInitError() {
        // The cached repaint, image and coloured files and the picture's database entry for this
        // id are removed before the screen closes.
        toast.showText(getString(R.string.pbn_err_msg_img_load_err));
        File colorRePaint = CacheFiles.getRepaintFile(id);
        File colorImage = CacheFiles.getImageFile(id);
        File coloredSvg = CacheFiles.getColoredFile(id);
        colorRePaint.delete();
        colorImage.delete();
        coloredSvg.delete();

        ColorImageRepository.getInstance().getClassifyDao().deleteById(id);
        finish();
    }

    /**
     * Sets initComplete first, which enables saves, tips, the exit dialog and touch on the next
     * onStart. It then builds the colour blocks, adds the first-touch helper and plays the
     * slide-in animation, which loads the banner when it ends.
     */
    @SuppressLint("ClickableViewAccessibility")
    void handleColorImageInitComplete(ImageSource src) {
        initComplete = true;

        mColorViewMediator.initColorBlocks(mImgBean, src);

        // processTips sets this listener back to null once a hint is used.
        binding.colorImageView.setFirstTouchListener(new FillTouchListener(binding.colorImageView));

        DrawAnimations.startSlideIn(this, binding, this::loadBannerAds);

        // 退出操作
        binding.exitButton.setOnTouchListener(new ImageTintTouchListener(binding.exitButton));
    }
    // endregion

    // region replay
    private void prepareReplay() {
        // Setting this flag first means a back press now reports RESULT_DONE without another save,
        // and onDestroy leaves the enter interstitial open.
        isFillCompleteSaved = true;
        // Scale is locked so the replay starts from the user's current zoom, which is passed in
        // below as scale and centre.
        binding.colorImageView.setScaleLocked(true);
        if (mColorPanelBannerManager != null) {
            mColorPanelBannerManager.setBannerVisibility(View.INVISIBLE);
            mColorPanelBannerManager.hideBanner();
        }
        mReplayControl = new ReplayControl(this, id, mImgBean.getSizeType(), binding, mHandler);
        mReplayControl.playReplay(new Runnable() {
            @Override
            public void run() {
                CrashReporter.addEvent("prepareReplay run!");
                // When the replay ends, nothing more happens if the user has backed out or the
                // screen is closing. Otherwise the interstitial is closed, the show source is
                // logged, and the finish page opens.
                if (isBackPressed || isFinishing() || isDestroyed()) {
                    return;
                }
                InterstitialAd2.closeInterstitial("inter01");
                if (mAnalyzeShowFrom != null) {
                    Analytics.FinishColoringScreenEvents.logShowFrom(mAnalyzeShowFrom.name);
                } else {
                    Analytics.FinishColoringScreenEvents.logShowFrom("");
                }

                // API 21 and later open the finish page with a shared-element animation from
                // tempImage; older versions open it with no animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startFinishPageV21();
                } else {
                    startFinishPageV19();
                }
            }

        }, mColorViewMediator.getScale(),
                mColorViewMediator.getCenter());
        CrashReporter.addEvent("prepareReplay wait for run....");
    }

    private void startFinishPageV19() {
        CrashReporter.addEvent("startFinishPageV19 : " + id);
        Intent intent = new Intent(this, FinishColoringActivity.class);
        intent.putExtra("start_tag", mStartTag);
        intent.putExtra("cate_name", mCateName);
        intent.putExtra("id", id);
        intent.putExtra("color_type", mImgBean.getColorType());
        intent.putExtra("size_type", mImgBean.getSizeType());
        addReuseBitmapExtraForFinishPage(intent);
        // The finish page is opened for a result; when it returns, onActivityResult finishes this
        // screen if it is still open.
        startActivityForResult(intent, REQUEST_FINISH_PAGE);
        overridePendingTransition(0, 0);
        // With shouldFinishThis set, onResume, onPause and onStart skip their work and the next
        // onStop finishes the screen. The delayed post below finishes it after 2000 ms either way.
        shouldFinishThis = true;
        mHandler.postDelayed(() -> {
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
        }, 2000);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startFinishPageV21() {
        CrashReporter.addEvent("startFinishPageV21 : " + id);
        // An empty TransitionSet replaces the enter transition set up in prepareDownloadV21 before
        // the scene transition is built.
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.excludeTarget(android.R.id.statusBarBackground, true);
        transitionSet.excludeTarget(android.R.id.navigationBarBackground, true);
        getWindow().setSharedElementEnterTransition(transitionSet);

        Intent intent = new Intent(this, FinishColoringActivity.class);
        String str = ViewCompat.getTransitionName(binding.tempImage);
        intent.putExtra(KEY_INTENT_ID, id);
        intent.putExtra("transition", "thumb");
        intent.putExtra(KEY_INTENT_CATE_NAME, mCateName);
        intent.putExtra("start_tag", mStartTag);
        intent.putExtra("color_type", mImgBean.getColorType());
        intent.putExtra("size_type", mImgBean.getSizeType());
        addReuseBitmapExtraForFinishPage(intent);
        // tempImage's transition name is forwarded only when it has one, under the key
        // "pre_tranistion" as spelled.
        if (!TextUtils.isEmpty(str)) {
            intent.putExtra("pre_tranistion", str);
        }
        // tempImage is the shared element under the name "thumb", matching the "transition" extra
        // set above.
        startActivityForResult(intent, REQUEST_FINISH_PAGE,
                ActivityOptions.makeSceneTransitionAnimation(this, binding.tempImage, "thumb").toBundle());

        shouldFinishThis = true;

        mHandler.postDelayed(() -> {
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
        }, 2000);
    }

    /**
     * 把当前界面的bitmap给结束页复用
     */
    private void addReuseBitmapExtraForFinishPage(Intent intent) {
        // Each bitmap reference from the init task is stored in CallbackRegistry under a key made
        // from the current time, and only the key goes in the intent. For example, a time of 12345
        // gives "12345_colored".
        PendingAction ref = mInitTask.getColoredRef("startFinishPage");
        if (ref != null) {
            String link = System.currentTimeMillis() + "_colored";
            CallbackRegistry.register(link, ref);
            intent.putExtra("colored_bitmap", link);
        }

        // The edited bitmap is registered the same way under a "_Idle" key, so the finish page can
        // look up each bitmap separately.
        ref = mInitTask.getEditedRef("startFinishPage");
        if (ref != null) {
            String link = System.currentTimeMillis() + "_Idle";
            CallbackRegistry.register(link, ref);
            intent.putExtra("idle_bitmap", link);
        }
    }

    // endregion
}
