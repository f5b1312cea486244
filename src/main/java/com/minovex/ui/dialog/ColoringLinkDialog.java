/*
 * Resolves a picture id into its detail, previews the picture, and on Go opens the coloring screen
 * for it. show lays out the window and starts an AsyncTask that tries the local cache, then the
 * repository, and answers through ImageLoadListener; a detail yields a sized URL that Glide loads
 * into the rounded preview. Every outcome passes through setStatus, which moves among LOADING,
 * SUCCESS and NET_ERROR and redraws the matching layout. The current status also decides what the
 * action button does and which label the close event carries.
 */
package com.minovex.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.ImageLoader;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.ShowAnalytics;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.fill.model.PictureBase;
import com.minovex.fill.model.PictureDetail;
import com.minovex.codec.parse.ImageUrlResizer;
import com.minovex.common.util.DeviceUtils;
import com.minovex.data.category.ColorImageRepository;
import com.minovex.data.decode.ImgEntityDecoder;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.glide.RoundedCornersTransformation;
import com.minovex.library.base.StringUtils;
import com.minovex.ui.widget.ImageTintTouchListener;

/**
 * Loads a picture by its id and lets the user start coloring it.
 */

public class ColoringLinkDialog extends BaseAnimDialog {

    /**
     * Starts as LOADING; SUCCESS means a URL was produced or the bitmap arrived, NET_ERROR covers
     * an empty id, a failed lookup, an empty URL or a failed image load.
     */
    public enum ColoringStatus {
        SUCCESS,
        NET_ERROR,
        LOADING
    }

    private TextView messageText;
    private TextView actionButton;
    private View cardContainer;
    private ImageView image;
    private ProgressBar progressBar;
    private TextView titleText;

    private String imgId;
    private ImageLoadTask imageLoadTask;
    /**
     * Kept to launch the coloring screen for a result and to test, in isActive, whether callbacks
     * may still touch the UI.
     */
    private Activity hostActivity;
    private ColoringStatus status;
    /**
     * Target pixel size written into the image URL: half the screen width on tablets, otherwise
     * the s240 dimension.
     */
    private int imageSize;

    public ColoringLinkDialog(Activity activity, String imgId) {
        super(activity, R.style.ColorImgPrepareDialog);
        hostActivity = activity;
        // Reports the status held at dismissal, so closing during the load logs "loading".
        setOnDismissListener(di -> reportStatusOnDismiss(di));
        status = ColoringStatus.LOADING;
        this.imgId = imgId;
        if (DeviceUtils.isTablet(activity)) {
            imageSize = activity.getResources().getDisplayMetrics().widthPixels / 2;
        } else {
            imageSize = activity.getResources().getDimensionPixelSize(R.dimen.s240);
        }
    }

    private void reportStatusOnDismiss(DialogInterface di) {
        Analytics.SpecificPicDialogEvents.logClose(statusName());
    }

    private String statusName() {
        String status;
        switch (this.status) {
            case NET_ERROR:
                status = "load_failed";
                break;
            case SUCCESS:
                status = "load_success";
                break;
            case LOADING:
            default:
                status = "loading";
        }
        return status;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_coloring);
        setCanceledOnTouchOutside(false);
        ImageView closeImage = findViewById(R.id.iv_close);
        closeImage.setOnClickListener(this::onCloseClick);
        closeImage.setOnTouchListener(new ImageTintTouchListener(closeImage));
        // initViews ends with updateUi, so the initial LOADING layout is drawn as soon as the
        // views exist.
        initViews();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void initViews() {
        messageText = findViewById(R.id.tv_text);
        actionButton = findViewById(R.id.tv_action);
        cardContainer = findViewById(R.id.card_container);
        image = findViewById(R.id.ivImage);
        progressBar = findViewById(R.id.progressBar);
        titleText = findViewById(R.id.title);
        titleText.setText(R.string.pbn_coloring_start_now);
        actionButton.setOnClickListener(this::onActionClick);
        updateUi();
    }

    private void onActionClick(View view) {
        // While still LOADING the button logs nothing and only closes the dialog; the coloring
        // screen opens only in SUCCESS.
        if (status == ColoringStatus.NET_ERROR) {
            Analytics.SpecificPicDialogEvents.logOkClick(imgId);
        } else if (status == ColoringStatus.SUCCESS) {
            Analytics.SpecificPicDialogEvents.logGoClick(imgId);
            openColoring();
        }
        setOnDismissListener(null); // dismissing would otherwise log a close event
        dismiss();
    }

    private void openColoring() {
        // Records the picture as shown from a deep link before the coloring activity is started
        // for a result on the host activity.
        ShowAnalytics.start(imgId, ShowAnalytics.ShowSource.DEEPLINK, null);
        ColorDrawActivity.startForResultA(hostActivity, imgId, 1, "",
                13, false);
    }

    public void startLoad() {
        // An empty id fails at once without starting a task, moving the dialog straight to the
        // error layout.
        if (StringUtils.isEmpty(imgId)) {
            setStatus(ColoringStatus.NET_ERROR);
            return;
        }
        imageLoadTask = new ImageLoadTask(new ImageLoadListener() {
            @Override
            public void onLoadSucceeded(PictureBase bean) {
                // The result can arrive after the host activity is finishing or destroyed; the
                // dialog is then closed instead of updated.
                if (!isActive()) {
                    dismiss();
                    return;
                }
                if (bean == null) {
                    setStatus(ColoringStatus.NET_ERROR);
                    return;
                }
                // SUCCESS is set before the URL is checked, so an empty resized URL flips the
                // status on to NET_ERROR right after.
                setStatus(ColoringStatus.SUCCESS);
                // The cast holds because ImageLoadTask produces only PictureDetail results.
                String res = ImageUrlResizer.resizeUrl(((PictureDetail)bean).getOrigin());
                if (StringUtils.isEmpty(res)) {
                    setStatus(ColoringStatus.NET_ERROR);
                    return;
                }
                // Each {size} in the URL becomes imageSize, for example 800 on a tablet whose
                // screen is 1600 px wide.
                res = res.replace("{size}", String.valueOf(imageSize));
                showImage(res);
            }

            @Override
            public void onLoadFailed() {
                setStatus(ColoringStatus.NET_ERROR);
            }
        });
        // Runs on the shared thread pool rather than the serial default executor, so the lookup
        // does not queue behind other AsyncTasks; a new task starts on every show.
        imageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imgId);
    }

    /**
     * Guards every UI update coming from callbacks: the context must exist and the host activity
     * must be neither finishing nor destroyed.
     */
    private boolean isActive() {
        return (getContext() != null) && (hostActivity != null)
                && !hostActivity.isDestroyed() && !hostActivity.isFinishing();
    }

    private void showImage(String uri) {
        final int radius = image.getResources()
                .getDimensionPixelSize(R.dimen.s10);
        // Glide loads the bitmap with full disk caching, shows ic_img_fail on error and rounds its
        // corners by the s10 radius.
        ImageLoader.with(getContext()).asBitmap()
                .load(uri)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_img_fail)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                     boolean isFirstResource) {
                        setStatus(ColoringStatus.NET_ERROR);
                        // Returning false lets Glide go on to the target's onLoadFailed, which
                        // shows the error drawable; both callbacks set NET_ERROR and the second is
                        // dropped as a repeat.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                     DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .transform(new RoundedCornersTransformation(radius, 0))
                .into(new BitmapImageViewTarget(image) {

                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        super.onLoadStarted(drawable);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        // The error icon is centred at its own size, while a loaded picture is
                        // stretched with FIT_XY to fill the view.
                        image.setScaleType(ImageView.ScaleType.CENTER);
                        super.onLoadFailed(drawable);
                        progressBar.setVisibility(View.GONE);
                        setStatus(ColoringStatus.NET_ERROR);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        image.setScaleType(ImageView.ScaleType.FIT_XY);
                        super.onResourceReady(resource, transition);
                        progressBar.setVisibility(View.GONE);
                        // Usually a repeat, since SUCCESS was already set when the URL was built,
                        // so setStatus returns without redrawing.
                        setStatus(ColoringStatus.SUCCESS);
                    }
                });
    }

    void setStatus(ColoringStatus status) {
        // Drops the update once the host activity is gone, and skips redraws when the status has
        // not changed.
        if (!isActive()) {
            return;
        }
        if (this.status == status) {
            return;
        }
        this.status = status;
        updateUi();
    }

    private void updateUi() {
        switch (status) {
            case LOADING:
                showLoadingUi();
                break;
            case NET_ERROR:
                showErrorUi();
                break;
            case SUCCESS:
                showSuccessUi();
                break;
        }
    }

    private void showSuccessUi() {
        cardContainer.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        image.setVisibility(View.VISIBLE);
        actionButton.setText(getContext().getString(R.string.pbn_common_go));
        actionButton.setBackgroundResource(R.drawable.bg_btn_pink);
    }

    /**
     * The loading layout leaves the image visibility untouched and greys the Go button, though the
     * button still responds and simply dismisses.
     */
    private void showLoadingUi() {
        cardContainer.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        actionButton.setText(getContext().getString(R.string.pbn_common_go));
        actionButton.setBackgroundResource(R.drawable.bg_radius_gray);
    }

    /**
     * Hides the picture card and swaps the start-now title for an error title and message, with OK
     * as the button text.
     */
    private void showErrorUi() {
        cardContainer.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        titleText.setText(getContext().getString(R.string.pbn_common_oops));
        messageText
                .setText(getContext().getString(R.string.pbn_coloring_error_des));
        actionButton.setText(getContext().getString(R.string.pbn_common_btn_ok));
        actionButton.setBackgroundResource(R.drawable.bg_btn_pink);
    }

    @Override
    public void show() {
        // super.show runs onCreate on first display and plays the bounce, so the views exist
        // before the window is reshaped and startLoad can redraw them.
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        Analytics.SpecificPicDialogEvents.logShowFrom(imgId);
        startLoad();
    }

    @Override
    public void dismiss() {
        // cancel(true) also requests interruption of the background lookup.
        if (imageLoadTask != null) {
            imageLoadTask.cancel(true);
        }
        super.dismiss();
    }

    /**
     * Called on the main thread from onPostExecute; a null detail goes to onLoadFailed, any other
     * to onLoadSucceeded.
     */
    public interface ImageLoadListener {
        void onLoadFailed();

        void onLoadSucceeded(PictureBase result);
    }

    private static class ImageLoadTask extends AsyncTask<String, Void, PictureDetail> {
        private ImageLoadListener listener;

        ImageLoadTask(ImageLoadListener listener) {
            this.listener = listener;
        }

        @Override
        protected PictureDetail doInBackground(String... imgIds) {
            return loadImgBean(imgIds);
        }

        /**
         * Looks in the local cache first and returns the decoded detail if isDataComplete accepts
         * it; otherwise, or when nothing is cached, it asks the repository, stores the fetched
         * entity and returns it decoded. A repository pair whose second element is null yields
         * null, which becomes onLoadFailed.
         */
        protected PictureDetail loadImgBean(String... imgIds) {
            String imgId = imgIds[0];
            ImgEntity entity = CacheStore.loadImgEntity(imgId);
            if (entity != null) {
                Logger.info("ColoringLinkDialog", "load imgBean from local file success");
                PictureDetail bean = ImgEntityDecoder.decode(entity);
                if (ImgEntityDecoder.isDataComplete(bean)) {
                    return bean;
                }
            }
            publishProgress();
            Logger.info("ColoringLinkDialog", "load imgBean local file not found");
            Pair data = ColorImageRepository.getInstance().loadImgDetail(imgId);
            if (data.second == null) {
                Logger.error("ColoringLinkDialog", "load imgBean from repo failed");
                return null;
            }
            Logger.error("ColoringLinkDialog", "load imgBean from repo success");
            // Saving before decoding means the next open of the same id can be served from the
            // cache.
            CacheStore.saveImgEntity((ImgEntity) data.second);
            Logger.info("ColoringLinkDialog", "save imgBean to local success");
            return ImgEntityDecoder.decode((ImgEntity) data.second);
        }

        @Override
        protected void onPostExecute(PictureDetail result) {
            deliverResult(result);
        }

        protected void deliverResult(PictureDetail bean) {
            super.onPostExecute(bean);
            // Checked here so a task cancelled by dismiss never calls the listener.
            if (isCancelled()) {
                return;
            }
            if (bean == null) {
                listener.onLoadFailed();
            } else {
                listener.onLoadSucceeded(bean);
            }
        }
    }
}
