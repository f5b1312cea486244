/*
 * Base for the main pager's tab fragments that open a picture for coloring. A tap enters
 * openImage, which asks MyWorkStatusLoader for the picture's work status. Finished work, or any
 * picture on the self page, gets a ContinueDialog; other pictures go to loadCover with a start
 * tag: 1 from openByMode, 3 from openAfterDelete, 2 from deleteImage. loadCover waits for
 * ResourceLoader to report the picture's resources, then launches ColorDrawActivity either
 * directly or, once Glide has preloaded a preview bitmap, with a shared-element transition.
 * onDestroy cancels both loaders, dialogs, posted callbacks and the Glide target.
 */
package com.minovex.business.main;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.GlideRequestBuilder;
import com.minovex.ImageLoader;
import com.minovex.analytics.ClickRecorder;
import com.minovex.analytics.PicAnalysisTimer;
import com.minovex.analytics.PicHintRecord;
import com.minovex.analytics.PicScanTimer;
import com.minovex.abtest.ABTestConfigManager;
import com.minovex.business.ads.InterstitialAd2;
import com.minovex.business.splash2.SplashAnimations;
import com.minovex.business.color.PreviewBitmapCache;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.actions.ImageStorageHelper;
import com.minovex.business.color.draw.ad.InterAdManager;
import com.minovex.business.color.draw.dialog.ContinueDialog;
import com.minovex.business.color.draw.dialog.ImageReplayDialog;
import com.minovex.business.color.share.ColorImageActions;
import com.minovex.business.daily.v2.DailyFragment;
import com.minovex.business.daily.v2_a.DailyFragment2;
import com.minovex.business.pay.PaymentManager;
import com.minovex.business.self.PendingIdStore;
import com.minovex.business.self.SelfFragment;
import com.minovex.business.self.v2.SelfFragment2;
import com.minovex.cloud.upload.CloudUploadManager;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.util.NotchUtils;
import com.minovex.common.util.ResourceLoader;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.receiver.ImgChangeReceiver;
import com.minovex.library.base.MemoryUtils;
import com.minovex.ui.dialog.ToastHelper;

import java.io.File;

public abstract class BaseTabFragment extends BaseFragment {
    /**
     * Created in onCreate; the Glide listener posts its launches here, and onDestroy removes every
     * pending callback and message.
     */
    protected Handler handler;
    /**
     * Run once and cleared by onResume; clearPendingAction drops it before any drawing screen is
     * launched.
     */
    protected Runnable pendingAction;
    private ProgressDialog progressDialog;
    private ResourceLoader imageCache;
    private MyWorkStatusLoader imageLoader;
    /**
     * The only live preload listener; loadCover cancels the previous one before replacing it, so
     * an older preload can no longer launch the activity.
     */
    private ImageLoadListener loadListener;
    /**
     * Target returned by the last preload, cleared through ImageLoader in onDestroy.
     */
    private Target<Bitmap> glideTarget;
    /**
     * At most one dialog is kept; its replay is paused in onPause and restarted in onResume.
     */
    private ImageReplayDialog drawDialog;
    /**
     * pager index
     */
    private int pageIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getContext());
        handler = new Handler();
        imageCache = new ResourceLoader();
        imageLoader = new MyWorkStatusLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (drawDialog != null) {
            drawDialog.pauseReplay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (drawDialog != null) {
            drawDialog.startReplay();
        }
        // Runs after the dialog replay restarts, each time the fragment resumes.
        runPendingAction();
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            // Cleared after running, so an action runs once; a pendingAction the action assigns to
            // itself is also dropped here.
            pendingAction = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageCache != null) {
            imageCache.cancel();
        }
        if (imageLoader != null) {
            imageLoader.cancel();
        }
        if (drawDialog != null && drawDialog.isShowing()) {
            drawDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (handler != null) {
            // A null token removes all callbacks, so a posted launch from ImageLoadListener never
            // runs after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (glideTarget != null) {
            ImageLoader.with(App.getInstance()).clear(glideTarget);
        }
        setupViews();
    }

    /**
     * Subclass hook; in this class it is invoked only at the end of onDestroy.
     */
    protected abstract void setupViews();

    protected void openImage(final int itemIndex, final ImgEntity entity, final ImageView view,
                             final Object observable, final String cateName) {
        // If the activity holds a scan timer, this picture's id is recorded on it and the timer is
        // then destroyed through MainActivity.
        PicScanTimer scanTimer = MainActivity.getPicScanAnalyze(this);
        if (scanTimer != null) {
            scanTimer.recordScan(entity.getId());
            MainActivity.destroyPicScanAnalyze(this);
        }
        // Asynchronous; the dialog or open decision happens in the callback once the work status
        // is known.
        imageLoader.load(entity.getId(), workStatus ->
                continueOpen(itemIndex, entity, view, observable, cateName, workStatus));
    }

    private void continueOpen(final int itemIndex, final ImgEntity entity, final ImageView view,
                              final Object observable, final String cateName,
                              MyWorkStatusLoader.MyWorkStatus workStatus) {
        openChecked(itemIndex, entity, view, observable, cateName, workStatus);
    }

    private void openChecked(final int itemIndex, final ImgEntity entity, final ImageView view,
                             final Object observable, final String cateName,
                             MyWorkStatusLoader.MyWorkStatus workStatus) {

        // Done work or the self page wins over hasWork, so a self-page picture with unfinished
        // work still gets the dialog.
        if (workStatus.isDone || isSelfPage()) {
            showDrawDialog(itemIndex, entity, view, observable, cateName, workStatus);
            return;
        }
        // No saved work starts fresh with tag 1; existing work goes through openAfterDelete with
        // tag 3.
        if (!workStatus.hasWork) {
            openByMode(itemIndex, entity, view, observable, 1, cateName);
        } else {
            openAfterDelete(itemIndex, entity, view, observable, cateName);
        }
    }


    /**
     * Overridable entry for a fresh start; the base only loads the cover with the given tag.
     */
    protected void openByMode(final int itemIndex, final ImgEntity entity, final ImageView view,
                              Object observable, int startTag, final String cateName) {

        loadCover(entity, view, observable, startTag, cateName);
    }

    /**
     * Pixel size used to build the fallback image URLs in loadCover.
     */
    protected int getItemSize() {
        return getResources().getDimensionPixelSize(R.dimen.s100);
    }


    @SuppressLint("CheckResult")
    protected void loadCover(final ImgEntity entity, final ImageView view, final Object observable,
                             int startTag, String cateName) {

        // A null image source is logged and nothing is opened.
        if (observable == null) {
            Logger.e(this.getClass().getSimpleName(), "some thing err");
            return;
        }
        imageCache.load(entity.getId(), success -> {
            // The resource callback can arrive after the activity is gone, so nothing is launched
            // then.
            if (getActivity() == null || getActivity().isFinishing() ||
                    getActivity().isDestroyed()) {
                return;
            }
            if (success) {
                // With a non-VIP user, InterAdManager allowing an ad and the "inter01"
                // interstitial ready, the screen opens without a transition and with postAd true.
                boolean isAdReady =
                        !PaymentManager.isVip() && InterAdManager.shouldShowInterAd()
                                && new InterstitialAd2("inter01").isReady(true);
                if (isAdReady) {
                    startDrawing(entity, startTag, cateName, true);
                    return;
                }
                // The transition is skipped below Lollipop, on notched screens, or when the view
                // has no transition name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                        NotchUtils.hasNotch(getActivity()) || ViewCompat.getTransitionName(view) == null) {
                    startDrawing(entity, startTag, cateName, false);
                    return;
                }
                Object o = observable;
                // A local file that no longer exists is replaced by a URL: the raw URL when a raw
                // pattern is set, otherwise the thumbnail URL if present, else buildUrl, all at
                // getItemSize.
                if (observable instanceof File && !((File) observable).exists()) {
                    if (TextUtils.isEmpty(entity.getRawUrlPattern())) {
                        o = TextUtils.isEmpty(entity.getThumbnailUrl()) ? entity.buildUrl(getItemSize()) : entity.buildThumbnailUrl(getItemSize());
                    } else {
                        o = entity.buildRawUrl(getItemSize());
                    }
                }
                GlideRequestBuilder builder =
                        ImageLoader
                                .with(App.getInstance()).asBitmap().load(o);
                // Files bypass both Glide caches; a Uri uses default caching; any other model may
                // only come from cache, so an uncached URL fails and onLoadFailed opens without a
                // transition.
                if (o instanceof File) {
                    builder.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
                } else if (!(o instanceof Uri)) {
                    builder.onlyRetrieveFromCache(true);
                }
                if (loadListener != null) {
                    loadListener.cancel();
                }
                loadListener = new ImageLoadListener(entity, view, startTag, cateName);
                glideTarget = builder.listener(loadListener).preload();
                return;
            }
            // Resources not available: a network error toast is shown and no screen opens.
            ToastHelper.showNetworkError(getActivity()).show(getActivity());
        });
    }

    /**
     * Pending action is cleared, then ColorDrawActivity starts for result with request code 13.
     */
    protected void startDrawing(ImgEntity entity, int startTag, String cateName, boolean postAd) {
        clearPendingAction(entity);
        ColorDrawActivity.startForResultA(getActivity(), entity.getId(), startTag, cateName,
                13, postAd);
    }

    @SuppressLint("RestrictedApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void startDrawingWithTransition(ImgEntity entity, ImageView view, int startTag,
                                              String cateName) {
        // Same request code 13 as startDrawing, plus the view's transition name so the scene
        // transition can match it.
        Intent intent =
                new Intent(getActivity(), ColorDrawActivity.class);
        intent.putExtra("id", entity.getId());
        intent.putExtra("transitionName", ViewCompat.getTransitionName(view));
        intent.putExtra("start_tag", startTag);
        intent.putExtra("cate_name", cateName);
        ActivityOptions activityOptions =
                ActivityOptions.makeSceneTransitionAnimation(this.getActivity(), view,
                        ViewCompat.getTransitionName(view));
        // Cleared before the null-activity check, so the pending action is dropped even when
        // nothing launches.
        clearPendingAction(entity);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(intent, 13, activityOptions.toBundle());
    }

    protected void clearPendingAction(ImgEntity entity) {

        pendingAction = null;
    }

    protected boolean isSelfPage() {
        // Exact class match, so subclasses of these fragments do not count as the self page.
        return getClass() == SelfFragment.class || getClass() == SelfFragment2.class;
    }

    /**
     * True when the A/B scheme's newDaily equals "a", ignoring case; MainPagerAdapter uses the
     * same test to pick the daily fragment.
     */
    public static boolean isAbTestVariantA() {
        return "a".equalsIgnoreCase(
                ABTestConfigManager.getInstance().loadScheme(App.getInstance()).newDaily);
    }

    protected boolean isDailyV2() {
        Class clazz = isAbTestVariantA() ? DailyFragment2.class : DailyFragment.class;
        // True only for the daily fragment class the current A/B variant selects.
        return getClass() == clazz;
    }

    protected void showDrawDialog(final int itemIndex, final ImgEntity entity, final ImageView view
            , Object observable, final String cateName,
                                  MyWorkStatusLoader.MyWorkStatus workStatus) {
        // A negative item index or a detached fragment shows no dialog.
        if (itemIndex < 0 || getActivity() == null) {
            return;
        }
        final String picId = entity.getId();

        // Any earlier dialog is dismissed so only one exists at a time.
        if (drawDialog != null && drawDialog.isShowing()) {
            drawDialog.dismiss();
        }
        drawDialog = null;

        int dialogType = ContinueDialog.typeOf(workStatus.isDone, isSelfPage(), isDailyV2());
        final ImageStorageHelper
                imageStorage = new ImageStorageHelper(getActivity());
        drawDialog = new ContinueDialog(getActivity()
                , picId
                , entity.getType(), entity.getSizeType(), getCateName(picId),
                new ColorImageActions(getActivity()) {

                    @Override
                    public void startDraw(String picId, String cateName) {
                        // Continue opens with tag 3, while restart goes through deleteImage and
                        // reopens with tag 2.
                        openAfterDelete(itemIndex, entity, view, observable, cateName);
                    }

                    @Override
                    public void restartDraw(String picId, String cateName) {
                        deleteImage(itemIndex, entity, view, observable, cateName);
                    }

                    @Override
                    public void reset(final String picId) {
                        // Order: notify the subclass, run the base reset, remove the pending id,
                        // then submit the cloud delete.
                        onImageStarted(picId);
                        super.reset(picId);
                        markSelfWork(picId);
                        CloudUploadManager.getInstance().submitDelWork(picId);
                    }

                    @Override
                    public void share(Activity context, String sharedPicId) {
                        // Share and save use the dialog's captured picId rather than the passed
                        // id; only onImageOpened receives sharedPicId.
                        imageStorage.requestSharePathPermission(getView(), picId);
                        onImageOpened(sharedPicId);
                    }

                    @Override
                    public void saveToGallery(String savedPicId) {
                        imageStorage.requestDownloadPermission(getView(), picId);
                    }

                }, dialogType, entity.getRawUrlPattern());
        drawDialog.show();
    }

    /**
     * Base default supplies no category; subclasses can map a picture id to one.
     */
    protected String getCateName(String cateName) {
        return null;
    }

    protected void markSelfWork(String picId) {
        PendingIdStore.getInstance().removePendingId(picId);
    }

    protected void onImageStarted(String picId) {

    }

    protected void onImageOpened(String picId) {

    }

    protected void openAfterDelete(final int itemIndex, final ImgEntity entity,
                                   final ImageView view, Object observable, String cateName) {
        loadCover(entity, view, observable, 3, cateName);
    }

    /**
     * Clears every local record of the picture (timers, hints, clicks, pending id, work files),
     * reports the removed item, broadcasts mode 3, submits a cloud delete, then reopens with tag
     * 2.
     */
    protected void deleteImage(int itemIndex, ImgEntity entity, ImageView view, Object observable
            , String cateName) {
        final String picId = entity.getId();
        PicAnalysisTimer.clearRecord(getContext(), picId);
        PicHintRecord.create().clear(picId);
        new ClickRecorder(picId).clearSaved();
        PendingIdStore.getInstance().removePendingId(picId);
        CacheStore.deleteWorkFiles(picId);
        onItemRemoved(itemIndex);
        ImgChangeReceiver.notifyImgModeChange(App.getInstance(), picId, 3);
        CloudUploadManager.getInstance().submitDelWork(picId);
        loadCover(entity, view, observable, 2, cateName);
    }


    protected void onItemRemoved(int itemIndex) {
    }

    /**
     * Handles one preload; its cancelled flag makes the first callback launch the screen and
     * ignores any later or stale one.
     */
    private class ImageLoadListener implements RequestListener<Bitmap> {

        final ImgEntity entity;
        final ImageView view;
        final String categoryName;
        final int startTag;

        boolean cancelled;

        ImageLoadListener(ImgEntity entity, ImageView view,
                          int startTag, String categoryName) {
            this.entity = entity;
            this.view = view;
            this.startTag = startTag;
            this.categoryName = categoryName;
        }

        /**
         * Called by loadCover on the previous listener and by each callback on itself, so
         * callbacks arriving afterwards do nothing.
         */
        synchronized void cancel() {
            cancelled = true;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                    boolean isFirstResource) {
            if (getActivity() == null || cancelled) {
                // Returning false lets Glide pass the failure on to its target as usual.
                return false;
            }
            cancel();
            // Posted to the handler so the launch runs there and is dropped if onDestroy already
            // removed callbacks.
            handler.post(() -> openAfterLoad());
            return false;
        }

        private void openAfterLoad() {
            startDrawing(entity, startTag, categoryName, false);
        }

        @Override
        public boolean onResourceReady(final Bitmap bitmap, Object model, Target<Bitmap> target,
                                       DataSource dataSource, boolean isFirstResource) {
            if (getActivity() == null || cancelled) {
                // Returning true tells Glide the resource was handled, so the target does not
                // receive it.
                return true;
            }
            cancel();
            Logger.log("[memory] onResourceReady " + MemoryUtils.getMemoryInfo());
            handler.post(() -> cacheAndOpen(bitmap));
            return true;
        }

        private void cacheAndOpen(Bitmap bitmap) {
            // The bitmap is cached as the preview before the transition launch.
            PreviewBitmapCache.getInstance().put(bitmap);
            startDrawingWithTransition(entity, view, startTag, categoryName);
        }
    }

    /**
     * Plays a 500 ms light-sweep animation on animatorView, then sets SplashAnimations' pending
     * value to an empty string.
     */
    public void playTransitionAnimation(final ImageView offlineGameImg, FrameLayout animatorView) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(SplashAnimations
                .createLightSweepAnimator(animatorView.getContext(), animatorView, 500));
        animatorSet.start();
        SplashAnimations.getInstance().setPendingValue("");
    }


    protected void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isCurrentPage() {
        // Requires the host activity to be MainActivity.
        return ((MainActivity) getActivity()).getCurrentPage() == pageIndex;
    }
}
