/*
 * Runs the screen shown after a picture is finished. It reads the picture id and two bitmap
 * handles from the launching intent, then plays a timed chain of steps: an optional shared-element
 * entry, scale-down, light sweep, sky, flip to the paint board, rainbow, title and bottom buttons.
 * Each step is posted on mHandler with a delay and guarded by checkStateEnable, so pressing back,
 * finishing or destroying halts the chain. mCurrentStep records the visible stage so the exit
 * transition knows which view to animate. The fill view is then loaded through ColorDrawInitTask,
 * and the recorded fill steps from PaintListLoadTask are replayed through ReplayScheduler.
 */
package com.minovex.business.color.draw;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.minovex.App;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.MarketingAnalytics;
import com.minovex.analytics.PicFlagRecorder;
import com.minovex.business.ads.InterstitialAd2;
import com.minovex.business.splash2.SplashAnimations;
import com.minovex.business.color.CallbackRegistry;
import com.minovex.business.color.PreviewBitmapCache;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.draw.actions.ImageStorageHelper;
import com.minovex.business.color.draw.actions.ReplayScheduler;
import com.minovex.business.color.draw.ad.ExitAdHelper;
import com.minovex.business.color.draw.dialog.ColorDrawInitTask;
import com.minovex.business.color.draw.dialog.PaintListLoadTask;
import com.minovex.business.color.draw.effect.ParticleEffect;
import com.minovex.business.color.draw.effect.ParticleEffectController;
import com.minovex.business.color.draw.guide.GuideManager;
import com.minovex.business.color.sound.FeedbackPlayer;
import com.minovex.business.color.finish.FinishListener;
import com.minovex.business.color.wallpaper.WallpaperButtonView;
import com.minovex.business.color.wallpaper.WallpaperContract;
import com.minovex.business.color.wallpaper.WallpaperPresenter;
import com.minovex.business.color.wallpaper.WallpaperUtil;
import com.minovex.business.facebook.FacebookFollowManager;
import com.minovex.business.pay.PaymentManager;
import com.minovex.business.rateus.RateUsHelper;
import com.minovex.business.placeholder.PlaceholderBanner;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.model.source.ImageSource;
import com.minovex.color.fill.model.step.CallbackStep;
import com.minovex.color.fill.model.step.FillStep;
import com.minovex.color.fill.view.gestures.GestureListenerHolder;
import com.minovex.common.animation.FlipAnimationUtil;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.util.CrashReporter;
import com.minovex.common.util.DeviceUtils;
import com.minovex.common.widget.ClickActionHost;
import com.minovex.data.receiver.ImgChangeReceiver;
import com.minovex.library.base.PendingAction;
import com.minovex.library.base.ToastUtil;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.minovex.ui.widget.ImageTintTouchListener;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

public class FinishColoringActivity extends BaseActivity implements ColorDrawInitTask.ColorDrawCallback {
    /**
     * Stage markers stored in mCurrentStep. setupFinishTransition only tests for SHOW_PAINT_BOARD,
     * which picks thumbImageView over imageView as the shared element.
     */
    private static final int SHOW_COMPLETE_IMAGE = 1;
    private static final int SHOW_SKY = 2;
    private static final int SHOW_PAINT_BOARD = 3;

    public static final String KEY_INTENT_PREVIUOS_TRANSITION = "pre_tranistion";
    public static final String KEY_INTENT_TRANSITION = "transition";
    public static final String KEY_INTENT_ID = "id";
    public static final String KEY_INTENT_CATE_NAME = "cate_name";
    public static final String KEY_INTENT_START_TAG = "start_tag";
    public static final String KEY_INTENT_COLOR_TYPE = "color_type";
    public static final String KEY_INTENT_SIZE_TYPE = "size_type";

    /**
     * These two extras hold registry keys, not bitmaps. parseIntentData passes them to
     * CallbackRegistry.take to obtain PendingAction handles.
     */
    public static final String KEY_INTENT_Colored_Bitmap = "colored_bitmap";
    public static final String KEY_INTENT_Idle_Bitmap = "idle_bitmap";

    private ImageView imageView;
    private ImageView ivReplay;
    private ImageView ivLight;

    private ShimmerFrameLayout shimmerViewContainer;

    /**
     * Created in onCreate. Every delayed step of the animation chain is posted here, and onDestroy
     * removes all pending callbacks and messages.
     */
    private Handler mHandler;

    private ParticleEffect confettiManager;
    /**
     * Set by onTiktokClicked when the fill steps have not loaded yet. The loadExeTasks callback
     * runs it once and clears it.
     */
    private Runnable mPendingAfterReplayInited;

    private ColorDrawInitTask replayInitTask;

    private PaintListLoadTask mReplayImgTask;
    private List<FillStep> mReplayData;

    /**
     * True between onReplayStart and onReplayComplete. onResume and onPause only start or stop the
     * scheduler while this is set.
     */
    private boolean isReplaying;
    /**
     * Set when done shows the follow dialog. While it is true, onBackPressed skips the exit ad
     * request.
     */
    private boolean isRateUsShowed;
    /**
     * Set at the start of onBackPressed. It makes checkStateEnable return false, so every pending
     * step and replay callback becomes a no-op from then on.
     */
    private boolean isGotoExit;

    private ReplayScheduler mReplayScheduler;
    private FeedbackPlayer mColorSenseManager;
    /**
     * Sound id returned by playFireworks and passed to stopSound in onDestroy. It stays 0 if the
     * sweep never started.
     */
    private int soundPlaying = 0;

    private String mPreviousTranisitionName;
    private String mTransitionName;
    private String id;
    private String cateName;
    /**
     * Set by the entry transition listener. The 800 ms fallback in prepareV21 only fires when this
     * is still false.
     */
    private boolean isTransitionStarted;
    /**
     * Becomes true once the fill step list has loaded. onTiktokClicked uses it to decide whether
     * to save now or defer.
     */
    private boolean mReplayInited = false;
    /**
     * Colored bitmap handed over by handleColorImageInitComplete. onTiktokClicked saves it when
     * colorType is 2.
     */
    private Bitmap mColoredBmp;

    /**
     * Each of these defaults to -1 when the extra is absent. sizeType 2 selects the 16:9 tall
     * layout and the wallpaper button; any other value gets the square layout. colorType 1 or 2
     * selects the saveToGallery arguments.
     */
    private int startTag;
    private int colorType;
    private int sizeType;
    private FillColorImageView fillColorImageView;

    private int mCurrentStep;
    private ImageView thumbImageView;
    /**
     * Preview bitmap taken from PreviewBitmapCache or decoded from the thumb file. It fills
     * thumbImageView and is reused as the shared element image when leaving.
     */
    private Bitmap thumb;

    private FrameLayout rootLayout;

    private View placeView;
    private FrameLayout fivContainer;

    private FacebookFollowManager facebookFollowManager;
    private FrameLayout particleLayout;
    /**
     * Handles taken from CallbackRegistry. initFIV passes them to the init task, and
     * releaseBitmapRef releases and clears them.
     */
    private PendingAction mColoredBitmapRef;
    private PendingAction mIdleBitmapRef;

    /**
     * Returns false for a missing intent or an empty id, and that is the only validity rule.
     * Missing string extras stay null and missing int extras become -1.
     */
    private boolean parseIntentData() {
        final Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        mPreviousTranisitionName = intent.getStringExtra(KEY_INTENT_PREVIUOS_TRANSITION);
        mTransitionName = intent.getStringExtra(KEY_INTENT_TRANSITION);
        id = intent.getStringExtra(KEY_INTENT_ID);
        cateName = intent.getStringExtra(KEY_INTENT_CATE_NAME);
        startTag = intent.getIntExtra(KEY_INTENT_START_TAG, -1);
        colorType = intent.getIntExtra(KEY_INTENT_COLOR_TYPE, -1);
        sizeType = intent.getIntExtra(KEY_INTENT_SIZE_TYPE, -1);
        mColoredBitmapRef = CallbackRegistry.take(intent.getStringExtra(KEY_INTENT_Colored_Bitmap));
        mIdleBitmapRef = CallbackRegistry.take(intent.getStringExtra(KEY_INTENT_Idle_Bitmap));
        return !TextUtils.isEmpty(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An invalid intent finishes the activity before setContentView. Every view field
        // therefore stays null, and onDestroy must tolerate that.
        if (!parseIntentData()) {
            setResult(Activity.RESULT_CANCELED);
            ToastUtil.show(R.string.pbn_err_app_already_closed);
            finish();
            return;
        }
        setContentView(R.layout.activity_finish_color);
        rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        ivLight = (ImageView) findViewById(R.id.imgv_light);
        mHandler = new Handler();

        // Prefers the shared cache. On a miss or a recycled bitmap it decodes the stored thumb and
        // puts it back, so the entry paths and later stages see the same preview.
        thumb = PreviewBitmapCache.getInstance().get();
        if (thumb == null || thumb.isRecycled()) {
            thumb = getThumbBitmapFromStorage();
            PreviewBitmapCache.getInstance().put(thumb);
        }
        fillColorImageView = (FillColorImageView) findViewById(R.id.fillColorImageView);
        fillColorImageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_INSIDE);
        fillColorImageView.setEnableTouch(false);
        fillColorImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        imageView = (ImageView) findViewById(R.id.imageView);
        mColorSenseManager = new FeedbackPlayer().init(this);
        particleLayout = (FrameLayout) findViewById(R.id.flParticle);
        // The shared-element path needs API 21 and a transition name from the caller. Otherwise
        // the preview is shown statically and the chain starts at once via
        // onPageTransitionDone(false).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(mTransitionName)) {
            prepareV21();
        } else {
            prepareV19();
        }

        PicFlagRecorder.markFlag4(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The checkStateEnable guard keeps effects from restarting once exit has begun.
        if (!checkStateEnable()) {
            return;
        }
        // The replay resumes only if one was running when the activity paused.
        if (isReplaying && mReplayScheduler != null) {
            mReplayScheduler.start();
        }
        if (confettiManager != null) {
            confettiManager.start();
        }
        if (shimmerViewContainer != null) {
            shimmerViewContainer.startShimmer();
        }
        if (mVideoMakerUI != null) {
            mVideoMakerUI.onHide();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!checkStateEnable()) {
            return;
        }
        if (isReplaying && mReplayScheduler != null) {
            mReplayScheduler.stop();
        }
        if (confettiManager != null) {
            confettiManager.stop();
        }
        if (shimmerViewContainer != null) {
            shimmerViewContainer.stopShimmer();
        }
        if (mVideoMakerUI != null) {
            mVideoMakerUI.onShare();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WallpaperUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop the effects, close the interstitial, cancel the step list load, the
        // init task and the scheduler, dismiss the dialog and stop the sound. Only then release
        // the fill view and bitmap handles.
        super.onDestroy();
        if (confettiManager != null) {
            confettiManager.stop();
            confettiManager = null;
        }
        InterstitialAd2.closeInterstitial("inter01");

        if (mReplayImgTask != null) {
            mReplayImgTask.cancel();
        }
        if (replayInitTask != null) {
            replayInitTask.cancel(true);
        }
        if (mReplayScheduler != null) {
            mReplayScheduler.cancel();
        }

        if (facebookFollowManager != null) {
            facebookFollowManager.dismissDialog();
            facebookFollowManager = null;
        }
        if (mColorSenseManager != null) {
            mColorSenseManager.stopSound(soundPlaying);
        }
        if (mVideoMakerUI != null) {
            mVideoMakerUI.onShow();
        }
        if (mWallpaperMakerUI != null) {
            mWallpaperMakerUI.cancel();
        }

        // When an init task exists, destroying it and releasing the handles waits for the fill
        // view's release callback, so the view finishes with those bitmaps first. Without a task,
        // both are released at once.
        if(replayInitTask != null){
            fillColorImageView.setProgramReleaseCallback(() -> {
                CrashReporter.addEvent("[BitmapRef] FinishColoring fillColorImageView Release finished!");
                if(replayInitTask != null){
                    replayInitTask.destroy();
                }
                releaseBitmapRef();
            });
            fillColorImageView.release();
        }else{
            // the view is never looked up when the intent data was invalid
            if (fillColorImageView != null) {
                fillColorImageView.release();
            }
            CrashReporter.addEvent("[BitmapRef] FinishColoring fillColorImageView Release without replay!");
            releaseBitmapRef();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Clearing the shared preview cache stops the next screen from reading this picture's
        // thumb.
        PreviewBitmapCache.getInstance().clear();
        mColoredBmp = null;
    }

    /**
     * Releases each handle at most once. Nulling a field after release turns a second call, from
     * initFIV and then onDestroy, into a no-op.
     */
    private void releaseBitmapRef(){
        if(mColoredBitmapRef != null){
            mColoredBitmapRef.release();
            mColoredBitmapRef = null;
        }
        if(mIdleBitmapRef != null){
            mIdleBitmapRef.release();
            mIdleBitmapRef = null;
        }
    }

    /**
     * Decodes the whole thumb file for this id. BitmapFactory.decodeFile returns null when the
     * file is missing or cannot be decoded.
     */
    private Bitmap getThumbBitmapFromStorage() {
        File imageFile = CacheFiles.getThumbFile(id);
        String path = imageFile.getAbsolutePath();
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Entry path without a shared-element transition. It shows the preview from the cache or
     * storage, then continues the chain with animated set to false.
     */
    private void prepareV19() {
        Bitmap bitmap = PreviewBitmapCache.getInstance().get();
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = getThumbBitmapFromStorage();
        }
        imageView.setImageBitmap(bitmap);
        onPageTransitionDone(false);
    }

    @Override
    public void onBackPressed() {
        // isGotoExit is set first so the posted animation steps stop immediately. The exit ad is
        // requested only when no follow dialog was shown and the user is not VIP. If the ad shows,
        // finishing moves into its callback: RESULT_OK, finish, and a mode-change notice with
        // value 2. Otherwise the code below does the same through super.onBackPressed.
        isGotoExit = true;
        if(mVideoMakerUI != null){
            mVideoMakerUI.onShow();
        }
        boolean isAdShow= false;
        if (!isRateUsShowed && !PaymentManager.isVip()) {
            isAdShow = new ExitAdHelper(this).requestExitAd(() -> {
                setResult(Activity.RESULT_OK);
                finish();
                ImgChangeReceiver.notifyImgModeChange(this, id, 2);
            });
        }
        Analytics.ColoringScreenEvents.logBackClick(isAdShow);
        if (isAdShow) {
            return;
        }
        // Configured before super.onBackPressed so the shared-element return uses this set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupFinishTransition();
        }
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
        ImgChangeReceiver.notifyImgModeChange(this, id, 2);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupFinishTransition() {
        // With no previous transition name, the window animation is switched off. Otherwise a 400
        // ms bounds and image transform is set on whichever view fits the current stage.
        if (TextUtils.isEmpty(mPreviousTranisitionName)) {
            overridePendingTransition(0, 0);
        } else {
            TransitionSet transitionSet = new TransitionSet();
            ChangeBounds changeBounds = new ChangeBounds();
            ChangeImageTransform changeImageTransform = new ChangeImageTransform();
            transitionSet.addTransition(changeBounds);
            transitionSet.addTransition(changeImageTransform);
            transitionSet.excludeTarget(android.R.id.statusBarBackground, true);
            transitionSet.excludeTarget(android.R.id.navigationBarBackground, true);
            transitionSet.setDuration(400);
            getWindow().setSharedElementEnterTransition(transitionSet);
            // At the paint board, the fill view and replay button are hidden. thumbImageView takes
            // the caller's transition name, showing the thumb or a white background when the thumb
            // is missing.
            if (mCurrentStep == SHOW_PAINT_BOARD) {
                fillColorImageView.setVisibility(View.GONE);
                if (ivReplay != null) {
                    ivReplay.setVisibility(View.GONE);
                }
                thumbImageView.setTransitionName(mPreviousTranisitionName);

                if (thumb != null && !thumb.isRecycled()) {
                    thumbImageView.setImageBitmap(thumb);
                    thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    thumbImageView.setBackgroundColor(Color.WHITE);
                }
                thumbImageView.setVisibility(View.VISIBLE);
            } else {
                // imageView is null once animShowSky has removed it, so in that window no view
                // gets the transition name.
                if (imageView != null) {
                    imageView.setTransitionName(mPreviousTranisitionName);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setVisibility(View.VISIBLE);
                    if (thumb != null && !thumb.isRecycled()) {
                        imageView.setImageBitmap(thumb);
                    }
                }
            }
        }
    }

    /**
     * Entry path with a 200 ms shared-element transition onto imageView using the caller's name.
     * The listener continues the chain when the transition ends.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void prepareV21() {
        Bitmap bitmap = PreviewBitmapCache.getInstance().get();

        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = getThumbBitmapFromStorage();
        }
        imageView.setImageBitmap(bitmap);

        final TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition(new ChangeBounds());
        transitionSet.addTransition(new ChangeImageTransform());

        transitionSet.excludeTarget(android.R.id.statusBarBackground, true);
        transitionSet.excludeTarget(android.R.id.navigationBarBackground, true);
        transitionSet.setDuration(200);
        getWindow().setSharedElementEnterTransition(transitionSet);
        imageView.setTransitionName(mTransitionName);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setVisibility(View.VISIBLE);

        final Transition.TransitionListener listener = new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                isTransitionStarted = true;
                com.debug.log.Logger.info("ImageView", imageView.getWidth(), imageView.getHeight(), imageView.getTop());
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The listener is removed so later transitions on this set cannot run
                // onPageTransitionDone again.
                transitionSet.removeListener(this);
                if (!isFinishing() && !isDestroyed()) {
                    onPageTransitionDone(true);
                }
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
        };
        transitionSet.addListener(listener);
        // fall back when the shared element transition never starts
        mHandler.postDelayed(() -> {
            // If the transition never started within 800 ms, its listener is removed, the cached
            // preview is dropped and the sequence continues without animation. A started
            // transition keeps its listener, so its end still continues the sequence.
            if (!isTransitionStarted) {
                transitionSet.removeListener(listener);
                if (checkStateEnable()) {
                    PreviewBitmapCache.getInstance().clear();
                    onPageTransitionDone(false);
                }
            }
        }, 800);
    }

    /**
     * Both entry paths end here. It marks the complete-image stage and starts the scale-down.
     */
    protected void onPageTransitionDone(boolean animated) {
        mCurrentStep = SHOW_COMPLETE_IMAGE;

        animToInitPosition();
    }

    /**
     * After 480 ms, imageView is resized to full screen width at the target ratio and scaled down
     * to a fixed dp width. On a phone with density 3 and a width of 1080 px, imgViewWidth is 900
     * px and downScale is 900/1080 ≈ 0.833. For sizeType 2 the view becomes 1080×1920 and lands at
     * 900×1600, which matches the size given to ivLight, so the sweep covers the image.
     */
    private void animToInitPosition() {
        imageView.clearAnimation();
        mHandler.postDelayed(() -> {
            if (!checkStateEnable()) {
                return;
            }

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            float downScale;
            int imgViewHeight;
            float imgViewWidth;

            float ratio;
            if (sizeType == 2) {
                ratio = 16/9f;

                if(DeviceUtils.isTablet(this)){
                    imgViewWidth = dm.density * 450;
                }else{
                    imgViewWidth = dm.density * 300;
                }
                imgViewHeight = (int)(imgViewWidth * ratio);
            } else {
                ratio = 1f;
                if(DeviceUtils.isTablet(this)){
                    imgViewWidth = dm.density * 450;
                }else{
                    imgViewWidth = dm.density * 300;
                }
                imgViewHeight = (int)(imgViewWidth);
            }


            downScale = imgViewWidth / screenWidth;
            FrameLayout.LayoutParams lpu = (FrameLayout.LayoutParams) ivLight.getLayoutParams();
            lpu.width = (int) imgViewWidth;
            lpu.height = imgViewHeight;
            lpu.gravity = Gravity.CENTER;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            params.width = screenWidth;
            params.height = (int)(screenWidth * ratio);
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.animate()
                    .setDuration(400)
                    .scaleX(downScale)
                    .scaleY(downScale)
                    .start();
            // The 480 ms delay leaves the 400 ms scale time to settle before the sweep starts.
            mHandler.postDelayed(() -> playFlashAnim(), 480);

        }, 480);
    }

    /**
     * Plays a 1000 ms sweep on ivLight together with the fireworks sound. When it ends, ivLight is
     * removed from rootLayout for good and the chain moves on to the replay scene.
     */
    private void playFlashAnim() {
        if (!checkStateEnable()) {
            return;
        }
        Animator animator = SplashAnimations.createImageSweepAnimator(this, ivLight, 1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                ivLight.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!checkStateEnable()) {
                    return;
                }
                ivLight.setVisibility(View.GONE);
                rootLayout.removeView(ivLight);
                animToReplayScene();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
        soundPlaying = mColorSenseManager.playFireworks();
    }

    /**
     * Creates the particle controller lazily over particleLayout. onResume and onPause later
     * restart and stop it, and onDestroy stops and drops it.
     */
    private void startConfetti() {
        if (confettiManager == null) {
            confettiManager = new ParticleEffectController(this, particleLayout);
        }
        confettiManager.start();
    }

    private void animToReplayScene() {
        animDismissThumb();
    }

    /**
     * Fades the preview out over 320 ms and shows the sky after the same delay, so the two steps
     * do not overlap.
     */
    private void animDismissThumb() {
        imageView.animate()
                .alpha(0)
                .setDuration(320)
                .start();
        mHandler.postDelayed(() -> {
            if (!checkStateEnable()) {
                return;
            }
            animShowSky();
        }, 320);
    }

    /**
     * The sky is inserted at index 0 so it sits behind every other child of rootLayout. After 360
     * ms imageView is removed and nulled, so any code that runs after this must null-check
     * imageView.
     */
    private void animShowSky() {
        mCurrentStep = SHOW_SKY;
        ImageView ivSky = new ImageView(this);
        ivSky.setImageResource(R.drawable.img_sky);
        ivSky.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(ivSky, 0, layoutParams);

        ivSky.setAlpha(0);
        ivSky.animate()
                .setDuration(320)
                .alpha(1)
                .start();

        mHandler.postDelayed(() -> {
            if (!checkStateEnable()) {
                return;
            }
            imageView.clearAnimation();
            rootLayout.removeView(imageView);
            imageView = null;
            animShowImage();
        }, 360);
    }

    /**
     * For sizeType 2 the thumb is centered and the container is filled with the window background
     * around it; square pictures stretch to fit. The stage is set to SHOW_PAINT_BOARD before the
     * 400 ms flip, so a back press during the flip animates thumbImageView.
     */
    private void animShowImage() {
        thumbImageView = findViewById(R.id.thumbImageView);
        placeView = findViewById(R.id.placeView);
        fivContainer = findViewById(R.id.containerFIV);
        if (sizeType == 2) {
            thumbImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            fivContainer.setBackgroundColor(getResources().getColor(R.color.window_bg));
        } else {
            thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        thumbImageView.setImageBitmap(thumb);
        mCurrentStep = SHOW_PAINT_BOARD;

        FlipAnimationUtil.flipViews(this, placeView, fivContainer, 400, () -> mHandler.postDelayed(() -> {
            if (!checkStateEnable()) {
                return;
            }
            showRainbow();
        }, 200));
    }

    /**
     * The rainbow slides up from one of its own heights below into place, over 560 ms with an
     * overshoot of 1.5. imageOperations is created here, before the bottom buttons that use it can
     * appear. After 1040 ms the title, buttons and shimmer show up, fill view loading starts 640
     * ms later, and showExitBtn runs at 800 ms.
     */
    private void showRainbow() {
        rootLayout.removeView(placeView);
        placeView = null;
        ImageView ivRainbow = (ImageView) findViewById(R.id.ivRainbow);
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(560);
        animation.setInterpolator(new OvershootInterpolator(1.5f));
        ivRainbow.startAnimation(animation);
        ivRainbow.setVisibility(View.VISIBLE);
        imageOperations = new ImageStorageHelper(this);

        mHandler.postDelayed(() -> {
            if (!checkStateEnable()) {
                return;
            }
            showPBNWords();
            checkToShowBottomView();
            startPBNFlashAnim();
            mHandler.postDelayed(this::initFIV, 640);
            mHandler.postDelayed(this::showExitBtn, 800);
        }, 1040);
    }

    /**
     * Fades the title in over 640 ms and stores shimmerViewContainer. From then on, onResume and
     * onPause start and stop the shimmer.
     */
    private void showPBNWords() {
        ImageView view = (ImageView) findViewById(R.id.ivTitle);
        shimmerViewContainer = findViewById(R.id.shimmer_view_container);
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(640);
        shimmerViewContainer.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    private void startPBNFlashAnim(){
        if(shimmerViewContainer != null) {
            com.facebook.shimmer.Shimmer.ColorHighlightBuilder shimmerBuilder = new com.facebook.shimmer.Shimmer.ColorHighlightBuilder();
            // Semi-transparent white highlight with a 2000 ms sweep. Base alpha 1 keeps the title
            // fully opaque outside the highlight.
            shimmerBuilder.setHighlightColor(Color.parseColor("#aaffffff")).setDuration(2000L).setBaseAlpha(1.0F);
            shimmerViewContainer.setShimmer(shimmerBuilder.build());
        }
    }

    /**
     * mWallpaperMakerUI is created on the first wallpaper click. mVideoMakerUI exists only when
     * showBottomView received showTikTok as true. imageOperations is assigned in showRainbow.
     */
    private WallpaperContract mWallpaperMakerUI;
    private FinishListener mVideoMakerUI;
    private ImageStorageHelper imageOperations;

    /**
     * Tall pictures always get the wallpaper button. Square ones ask the startup task on the io
     * scheduler and build the bottom view on the main thread from its answer.
     */
    private void checkToShowBottomView(){
        if(sizeType == 2){
            showBottomView(false, true);
        }else{
            App.getInstance().getStartupTask().isSupportedAsync().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext((Consumer<Boolean>) videoEnabled -> showBottomView(videoEnabled, false)).subscribe();
        }
    }

    /**
     * Inflates at most one stub view: the video banner when showTikTok is true, else the wallpaper
     * button when showWallpaper is true. The spacing comes from the root height. If the root is
     * 1920 px, s440 is 1320 px and s100 is 300 px, then bottomHeight is 600 and blank is 300. The
     * top row gets a 150 margin and Continue gets 75 above and 75 below, which adds up to blank.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showBottomView(boolean showTikTok, boolean showWallpaper) {
        LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottomView);
        LinearLayout top = (LinearLayout) bottomView.findViewById(R.id.lTop);
        FrameLayout flDownload = (FrameLayout) top.findViewById(R.id.fDownload);
        FrameLayout flShare = (FrameLayout) top.findViewById(R.id.fShare);

        TextView tvContinue = (TextView) bottomView.findViewById(R.id.tvContinue);

        if (showTikTok) {
            ViewStub stub = bottomView.findViewById(R.id.bottomStub);
            mVideoMakerUI = new PlaceholderBanner(this, rootLayout, stub);
            mVideoMakerUI.performClick();
            mVideoMakerUI.setActionClickListener(v -> onTiktokClicked());
        } else if (showWallpaper) {
            ViewStub stub = bottomView.findViewById(R.id.bottomStub);
            ClickActionHost host = new WallpaperButtonView(this, rootLayout, stub);
            host.performClick();
            host.setActionClickListener(v -> onWallpaperClicked());
        }
        Resources res = getResources();

        int bottomHeight = rootLayout.getHeight() - res.getDimensionPixelSize(R.dimen.s440);
        int blank = bottomHeight - res.getDimensionPixelSize(R.dimen.s100);
        int vertical = blank / 2;
        int horSpace = blank / 4;

        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomView.getLayoutParams();
        bottomParams.height = bottomHeight;
        bottomView.setLayoutParams(bottomParams);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) top.getLayoutParams();
        layoutParams.topMargin = vertical;
        top.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) tvContinue.getLayoutParams();
        layoutParams2.topMargin = horSpace;
        layoutParams2.bottomMargin = horSpace;
        tvContinue.setLayoutParams(layoutParams2);

        flDownload.setOnClickListener(v -> onDownloadClicked());
        flShare.setOnClickListener(v -> onShareClicked());
        ImageView ivDownload = (ImageView) flDownload.findViewById(R.id.ivDownload);
        flDownload.setOnTouchListener(new ImageTintTouchListener(ivDownload));
        ImageView ivShare = (ImageView) flShare.findViewById(R.id.ivShare);
        flShare.setOnTouchListener(new ImageTintTouchListener(ivShare));
        tvContinue.setOnClickListener(v -> onContinueClicked());

        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(640);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.startAnimation(animation);
        // The label depends on whether the guide is disabled.
        tvContinue.setText(GuideManager.getInstance().isDisabled() ? R.string.pbn_common_btn_continue : R.string.pbn_common_btn_next);
    }

    /**
     * Runs the init task on the thread pool executor so it does not queue behind AsyncTasks on the
     * serial default. When handles came from the intent, they go to the task, and releaseBitmapRef
     * then releases and clears the fields. The result arrives in handleColorImageInitComplete.
     */
    private void initFIV() {
        if (!checkStateEnable()) {
            return;
        }
        replayInitTask = new ColorDrawInitTask(this, id, colorType, sizeType);
        if(mColoredBitmapRef != null || mIdleBitmapRef != null){ // 复用bitmap，不要重复生成
            replayInitTask.setReuseBitmap(mColoredBitmapRef, mIdleBitmapRef);
            releaseBitmapRef();
        }
        replayInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showExitBtn() {
        if (!checkStateEnable()) {
            return;
        }
    }

    /**
     * Builds the button lazily, and builds it again if it has been detached. It is added as the
     * last child of fivContainer so it draws above the fill view, at the bottom-start corner. A
     * hidden button is also disabled so it cannot take clicks.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showReplayBtn(boolean show) {
        if (ivReplay == null || ivReplay.getParent() == null) {
            Resources res = getResources();
            int imgSize = res.getDimensionPixelSize(R.dimen.s40);
            int margin = res.getDimensionPixelSize(R.dimen.s30);
            FrameLayout.LayoutParams lpRe = new FrameLayout.LayoutParams(imgSize, imgSize);
            lpRe.setMargins(margin, margin, margin, margin);
            lpRe.gravity = Gravity.START | Gravity.BOTTOM;
            ivReplay = new ImageView(this);
            fivContainer.addView(ivReplay, fivContainer.getChildCount(), lpRe);
            ivReplay.setImageResource(R.drawable.ic_replay);
            ivReplay.setScaleType(ImageView.ScaleType.FIT_XY);
            ivReplay.setOnClickListener(v -> onReplayClicked());
            ivReplay.setOnTouchListener(new ImageTintTouchListener(ivReplay));
        }
        if (show) {
            ivReplay.setVisibility(View.VISIBLE);
            ivReplay.setEnabled(true);
        } else {
            ivReplay.setVisibility(View.GONE);
            ivReplay.setEnabled(false);
        }
    }

    /**
     * Logs and flags the download, then leaves permission handling and saving to
     * ImageStorageHelper. That helper is non-null because showRainbow creates it before the
     * buttons exist.
     */
    private void onDownloadClicked(){
        Analytics.FinishColoringScreenEvents.logDownloadClick();
        Analytics.PicFinishEvents.logDownloadRate(id);
        MarketingAnalytics.DownloadMarketing.onDownload();
        // Download标记
        PicFlagRecorder.markFlag16(id);

        imageOperations.requestDownloadPermission(rootLayout, id);
    }

    private void onShareClicked(){
        Analytics.FinishColoringScreenEvents.logShareClick();
        Analytics.PicFinishEvents.logShareRate(id);
        MarketingAnalytics.ShareMarketing.onShare();
        PicFlagRecorder.markFlag8(id);

        imageOperations.requestSharePathPermission(rootLayout, id);
    }

    /**
     * One presenter is created lazily and reused for every click. onDestroy cancels it.
     */
    private void onWallpaperClicked(){
        if (mWallpaperMakerUI == null) {
            mWallpaperMakerUI = new WallpaperPresenter(this);
        }
        mWallpaperMakerUI.setWallpaper(id);
        Analytics.FinishColoringScreenEvents.logWallpaperClick();
    }

    /**
     * Acts only when the video banner exists and hasNetwork returns false. colorType 1 saves
     * without a bitmap. colorType 2 needs the loaded replay and otherwise defers the save to the
     * loadExeTasks callback, leaving saveSuccess false. The replay restarts only after a save that
     * succeeded with the replay already loaded.
     */
    private void onTiktokClicked(){
        Analytics.FinishColoringScreenEvents.logTiktokShareClick();
        if(mVideoMakerUI != null && !mVideoMakerUI.hasNetwork()){
            boolean saveSuccess = false;
            if (colorType == 1) {
                saveSuccess = mVideoMakerUI.saveToGallery(id, colorType, null);
            } else if(colorType == 2) {
                if (mReplayInited) {
                    saveSuccess = mVideoMakerUI.saveToGallery(id, colorType, mColoredBmp);
                } else {
                    mPendingAfterReplayInited = () -> mVideoMakerUI.saveToGallery(id, colorType, mColoredBmp);
                }
            }

            if (checkStateEnable()) {
                if (mReplayInited && saveSuccess) {
                    asyncScheduleReplay(this::onReplayComplete);
                }
            }
        }
    }

    private void onCloseClicked() {
        onBackPressed();
    }

    /**
     * Notifies the mode change and records the finish. At the guide's start stage it runs done;
     * otherwise it opens the guide activity and leaves through onBackPressed.
     */
    private void onContinueClicked() {
        Analytics.FinishColoringScreenEvents.logContinueClick();
        ImgChangeReceiver.notifyImgModeChange(this, id, 2);
        RateUsHelper.checkAndRecordFinish(id);
        if(mVideoMakerUI != null){
            mVideoMakerUI.onShow();
        }
        if (GuideManager.getInstance().isAtStart()) {
            done();
        } else {
            GuideManager.getInstance().startGuideActivity(this);
            onBackPressed();
        }
    }

    /**
     * When the follow dialog shows, isRateUsShowed suppresses the exit ad and leaving waits for
     * the dialog's callback. Otherwise the screen leaves at once.
     */
    private void done() {
        if(facebookFollowManager == null){
            facebookFollowManager = new FacebookFollowManager();
        }
        setResult(12);
        if (facebookFollowManager.tryShowFollowDialog(this, id)) {
            isRateUsShowed = true;
            facebookFollowManager.setCallback(this::onBackPressed);
        } else {
            onBackPressed();
        }
    }

    private void onReplayClicked() {
        Analytics.FinishColoringScreenEvents.logAnimateClick();
        asyncScheduleReplay(this::onReplayComplete);
    }

    /**
     * The single guard used throughout this class and exposed through the callback interface. It
     * becomes false after a back press, while finishing, or once destroyed.
     */
    @Override
    public boolean checkStateEnable() {
        return !isGotoExit && !isFinishing() && !isDestroyed();
    }

    @Override
    public FillColorImageView getFIV() {
        return fillColorImageView;
    }

    /**
     * The completion listener is registered before setImageSource, so the load can report
     * completion through it. The colored bitmap is kept for saving later.
     */
    @Override
    public void handleColorImageInitComplete(ImageSource source, Bitmap coloredBMp) {
        if (!checkStateEnable()) {
            return;
        }
        fillColorImageView.setVisibility(View.VISIBLE);
        fillColorImageView.setOnImageEventListener(new GestureListenerHolder.ImageEventListener() {
            @Override
            public void onComplete() {
                onImageInitComplete();
            }
        });
        fillColorImageView.setImageSource(source);
        mColoredBmp = coloredBMp;
    }

    @Override
    public void handleColorImageInitError() {
    }

    /**
     * Hides the thumb placeholder now that the fill view shows the image. Confetti starts at once,
     * and the step list loads 1000 ms later.
     */
    private void onImageInitComplete() {
        if (!checkStateEnable()) {
            return;
        }
        thumbImageView.setImageDrawable(null);
        thumbImageView.setVisibility(View.GONE);
        mHandler.postDelayed(() -> {
            if (checkStateEnable()) {
                loadExeTasks();
            }
        }, 1000);
        startConfetti();
    }

    /**
     * PaintListLoadTask runs on a new thread. Its callback stores the list, marks the replay as
     * loaded, starts the first replay, and runs any deferred save once.
     */
    private void loadExeTasks() {
        mReplayImgTask = new PaintListLoadTask(id, mHandler, actionList -> {
            if (checkStateEnable()) {
                mReplayData = actionList;
                mReplayInited = true;
                asyncScheduleReplay(FinishColoringActivity.this::onReplayComplete);
                if (mPendingAfterReplayInited != null) {
                    mPendingAfterReplayInited.run();
                    mPendingAfterReplayInited = null;
                }
            }
        });
        new Thread(mReplayImgTask).start();
    }

    /**
     * Cancels any earlier scheduler so two replays never drive the fill view together, and hides
     * the replay button. redo runs immediately. A queued step then calls undo and posts the
     * scheduler start. The scheduler's end callback queues another step that posts the caller's
     * callback, so completion runs behind work already queued on the view. Each closure rechecks
     * checkStateEnable because it can run after exit has begun.
     */
    private void asyncScheduleReplay(Runnable callback) {
        if (mReplayScheduler != null) {
            mReplayScheduler.cancel();
        }
        onReplayStart();
        fillColorImageView.redo();
        mReplayScheduler = new ReplayScheduler(mReplayData, fillColorImageView, () -> {
            CallbackStep step = new CallbackStep();
            step.action = () -> {
                if (checkStateEnable()) {
                    mHandler.post(callback);
                }
            };
            if (checkStateEnable()) {
                fillColorImageView.runTask(step);
            }
        });
        CallbackStep reverseStep = new CallbackStep();
        reverseStep.action = () -> {
            if (checkStateEnable()) {
                fillColorImageView.undo();
                mHandler.post(() -> mReplayScheduler.start());
            }
        };
        fillColorImageView.runTask(reverseStep);
    }

    /**
     * Clears isReplaying so pauses no longer touch the scheduler, and shows the replay button
     * again.
     */
    private void onReplayComplete() {
        if (!checkStateEnable()) {
            return;
        }
        isReplaying = false;
        showReplayBtn(true);
    }

    /**
     * Marks a replay in progress and hides the replay button while it runs.
     */
    private void onReplayStart() {
        if (!checkStateEnable()) {
            return;
        }
        isReplaying = true;
        showReplayBtn(false);
    }
}
