/*
 * Base dialog that shows a picture's painting history. loadPaintList reads the recorded fill steps
 * on a new thread. With no steps it inflates a plain image from the cached thumbnail or the URL;
 * otherwise it inflates a FillColorImageView, runs ColorDrawInitTask, and starts a ReplayScheduler
 * 1.5 s after the view reports ready. The volatile dismissed flag is set by dismiss and checked at
 * the asynchronous steps, so late callbacks do nothing. Subclasses must call setStub before
 * loadPaintList and may override onImageLoaded.
 */
package com.minovex.business.color.draw.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.coloringgame.artdesgin.R;
import com.minovex.ImageLoader;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.draw.actions.ReplayScheduler;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.model.source.ImageSource;
import com.minovex.color.fill.model.step.FillStep;
import com.minovex.color.fill.view.gestures.GestureListenerHolder;
import com.minovex.library.base.ToastUtil;
import com.minovex.ui.dialog.BaseAnimDialog;

import java.io.File;
import java.util.List;

public abstract class ImageReplayDialog extends BaseAnimDialog implements ColorDrawInitTask.ColorDrawCallback {
    protected final Activity activity;
    protected final String paintId;
    protected final String imageUrl;
    /**
     * Bound to the constructing thread's looper. The list delivery, the delayed resume and replay
     * completion are posted here, and dismiss clears them.
     */
    protected final Handler handler;
    protected final int mode;
    protected final int flags;

    private ViewStub layoutStub;

    private FillColorImageView fillView;
    private ColorDrawInitTask loadTask;
    private List<FillStep> pendingPaints;
    private ReplayScheduler replayer;

    /**
     * Volatile because the init task's background thread reads it through checkStateEnable.
     */
    private volatile boolean dismissed = false;
    /**
     * True from beginReplay until the scheduler reports completion. startReplay and pauseReplay
     * act only during that span.
     */
    private volatile boolean replaying = false;
    private ImageView imageView;

    public ImageReplayDialog(Activity activity, String paintId, int mode, int flags, String imageUrl) {
        super(activity, R.style.ColorImgPrepareDialog);
        this.paintId = paintId;
        this.handler = new Handler();
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.mode = mode;
        this.flags = flags;
    }

    protected void setStub(ViewStub stub) {
        this.layoutStub = stub;
    }

    protected void loadPaintList() {
        PaintListLoadTask task = new PaintListLoadTask(paintId, handler, this::onPaintListLoaded);
        new Thread(task).start();
    }

    /**
     * Runs on the handler's thread. A null or empty list leaves nothing to replay, so a static
     * picture is shown instead.
     */
    private void onPaintListLoaded(List<FillStep> paints) throws Exception {
        if (dismissed) {
            return;
        }

        if (paints == null || paints.isEmpty()) {
            showStaticImage();
        } else {
            this.pendingPaints = paints;
            showColorImage();
        }
    }

    /**
     * Restarts a replay stopped by pauseReplay. It does nothing before the replay begins, after it
     * finishes, or after dismissal.
     */
    public void startReplay() {
        if (!dismissed && isShowing() && replaying) {
            if (replayer != null) {
                replayer.start();
            }
        }
    }

    public void pauseReplay() {
        if (!dismissed && isShowing() && replaying) {
            if (replayer != null) {
                replayer.stop();
            }
        }
    }

    protected void onReplayStarted() {
        replaying = true;
        com.debug.log.Logger.log("ImageReplayDialog", "onReplayStart");
    }

    protected void onReplayDone() {
        replaying = false;
        com.debug.log.Logger.log("ImageReplayDialog", "onReplayDone");
    }

    private void showStaticImage() {
        layoutStub.setLayoutResource(R.layout.layout_dialog_iv);
        View layout = layoutStub.inflate();
        imageView = layout.findViewById(R.id.imageView);
        // Nulled because a ViewStub inflates only once. Exactly one of the two image layouts is
        // inflated per dialog.
        layoutStub = null;

        File file = CacheFiles.getThumbFile(paintId);
        // The local thumbnail bypasses Glide's memory and disk caches, and onImageLoaded fires
        // right after the request is issued. The URL path fires it only once the drawable is set.
        // With neither a file nor a URL, nothing is shown and onImageLoaded never runs.
        if (file.exists()) {
            ImageLoader.with(getContext()).load(file).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
            onImageLoaded();
        } else if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.with(getContext()).load(imageUrl)
                    .placeholder(new ColorDrawable(0xff888888))
                    .into(new ImageViewTarget<Drawable>(imageView) {
                        @Override
                        protected void setResource(Drawable resource) {
                            onDrawableReady(resource);
                        }

                        protected void onDrawableReady(Drawable resource) {
                            imageView.setImageDrawable(resource);
                            onImageLoaded();
                        }
                    });
        }
    }

    protected void onImageLoaded() {
        /* no - op */
    }

    private void showColorImage() {
        layoutStub.setLayoutResource(R.layout.layout_dialog_fiv);
        View layout = layoutStub.inflate();
        fillView = layout.findViewById(R.id.fillColorImageView);
        fillView.setEnableTouch(false);
        layoutStub = null;
        startInitTask();
    }

    private void startInitTask() {
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of on AsyncTask's serial default
        // executor.
        loadTask = new ColorDrawInitTask(this, paintId, mode, flags);

        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Any earlier scheduler is cancelled so only one replay drives the view. The pending steps are
     * handed over and then cleared.
     */
    private void beginReplay() {
        if (dismissed) {
            return;
        }

        if (replayer != null) {
            replayer.cancel();
        }

        // Completion is re-posted so onReplayDone runs on the handler's thread. It is skipped once
        // the dialog is dismissed.
        replayer = new ReplayScheduler(pendingPaints, fillView, new Runnable() {
            @Override
            public void run() {
                if (dismissed) {
                    return;
                }
                handler.post(this::notifyDone);
            }

            private void notifyDone() {
                onReplayDone();
            }
        });
        pendingPaints = null;
        replayer.start();
        onReplayStarted();
    }

    @Override
    public FillColorImageView getFIV() {
        return fillView;
    }

    private void releaseResources() {
        if (replayer != null) {
            replayer.cancel();
        }

        if (fillView != null) {
            fillView.release();
        }

    }

    @Override
    public void dismiss() {
        // Queued messages are dropped before the dismissed flag is set, then the scheduler is
        // cancelled and the view released. Any later show call is ignored.
        super.dismiss();
        handler.removeCallbacksAndMessages(null);
        dismissed = true;
        releaseResources();
    }

    @Override
    public void show() {
        if (dismissed) {
            return;
        }
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams params = window.getAttributes();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the window spans the full width, wraps its
        // content height and is centered with no decor padding.
        params.width = -1;
        params.height = -2;
        params.gravity = Gravity.CENTER;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(params);

    }

    @Override
    public boolean checkStateEnable() {
        return !dismissed && !activity.isDestroyed() && !activity.isFinishing();
    }

    @Override
    public void handleColorImageInitError() {
        ToastUtil.show(R.string.pbn_err_msg_img_load_err);
    }

    /**
     * The listener is installed before the source is assigned, so it is in place when the view
     * signals ready. The replay then starts 1500 ms later unless the dialog was dismissed
     * meanwhile.
     */
    @Override
    public void handleColorImageInitComplete(ImageSource imageSource, Bitmap bitmap) {
        // continue painting when image ready
        fillView.setOnImageEventListener(new GestureListenerHolder.ImageEventListener() {
            @Override
            public void onReady() {
                if (!dismissed) {
                    onImageLoaded();
                }

                handler.postDelayed(this::resumeReplay, 1500);
            }

            private void resumeReplay() {
                if (!dismissed) {
                    beginReplay();
                }
            }
        });
        fillView.setImageSource(imageSource);
    }
}
