/*
 * Binds one library picture row: it loads a thumbnail with Glide, from a cached file or from a URL
 * built at thumbSize, and sets a flag icon by completion. For URL images it also reports
 * impressions. A global layout listener measures whether the image lies fully on screen; once the
 * image is loaded and visible, the holder asks PicAnalyzer to schedule a show event, and it
 * cancels that event when the image leaves or the holder is recycled. mIsReady, mLastVisibleState
 * and imgObjType are reset at each bind and shared between the layout callback and the Glide
 * target callbacks.
 */
package com.minovex.business.library.bonus;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.coloringgame.artdesgin.R;
import com.minovex.ImageLoader;
import com.minovex.GlideRequestBuilder;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.PicAnalyzer;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.common.util.StringUtils;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.glide.RoundedCornersTransformation;

import java.io.File;

public class LibraryBonusHolder extends RecyclerView.ViewHolder {

    /**
     * Values for imgObjType; 0 means nothing has been chosen yet in the current bind.
     */
    public static final int IMG_OBJ_URL = 1;
    public static final int IMG_OBJ_FILE = 2;

    public final View rootLayout;
    public final ImageView imageView;
    public final ProgressBar progressBar;
    public final ImageView ivFlag;
    private final int thumbSize;
    private final Rect mScreenRect;
    /**
     * Reused buffer for getLocationInWindow, so no array is allocated on each layout pass.
     */
    private int[] loc = new int[2];
    private ImgEntity item;
    private Integer mLastPos;
    /**
     * Kept so that the exact listener instance added at bind can be removed later.
     */
    private GlobalLayoutListener onGlobalLayoutListener;
    private int imgObjType;

    private boolean mLastVisibleState = false;
    private boolean mIsReady = false;
    /**
     * Either the cover File or the URL String, matching imgObjType; handed to the adapter's click
     * handling.
     */
    private Object mImgObj;

    public LibraryBonusHolder(View v, int thumbSize, Rect screenRect) {
        super(v);
        rootLayout = v.findViewById(R.id.rootLayout);
        imageView = v.findViewById(R.id.imageView);
        progressBar = v.findViewById(R.id.progressBar);
        ivFlag = v.findViewById(R.id.ivFlag);
        this.thumbSize = thumbSize;
        mScreenRect = screenRect;

    }

    public Object getImgObj() {
        return mImgObj;
    }

    public ImgEntity getItem() {
        return item;
    }

    public int getImgObjType() {
        return imgObjType;
    }

    private void onGlobalLayout() {
        // A zero height means the view is not laid out yet, so the check waits for a later pass.
        if (imageView.getHeight() == 0) {
            return;
        }
        imageView.getLocationInWindow(loc);
        // Visible only when the whole image lies inside the screen
        boolean visible = true;
        // Example with a 1920-pixel screen: a 400-pixel image at y 1600 ends at 2000 and counts as
        // hidden, while at y 1400 it ends at 1800 and counts as visible. A top at or above 0
        // always counts as hidden.
        if (loc[1] <= 0) {
            visible = false;
        } else {
            if (loc[1] + imageView.getHeight() > mScreenRect.height()) {
                visible = false;
            }
        }
        // Only changes of state are passed on, so repeated layout passes do not schedule the same
        // show twice.
        if (mLastVisibleState != visible) {
            mLastVisibleState = visible;
            onVisibleChanged(visible);
        }
    }

    private void onVisibleChanged(boolean visible) {
        // File covers are never tracked; only URL images take part in show reporting.
        if (imgObjType != IMG_OBJ_URL) {
            return;
        }
        if (visible) {
            // Before the image has loaded nothing is scheduled here; the Glide target schedules it
            // on load if the row is still visible.
            if (mIsReady) {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                PicAnalyzer.getInstance().scheduleShow(item.getId());
            }
        } else {
            PicAnalyzer.getInstance().cancelShow(item.getId());
            // Removing the listener stops tracking after the first time the image leaves the
            // screen, until the row is bound again.
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    public void recycle() {
        if (imageView != null) {
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        // With no item bound yet, only the listener is removed.
        if (item == null) {
            return;
        }
        PicAnalyzer.getInstance().cancelShow(item.getId());
    }

    public void onBindItem(ImgEntity entity, int position) {
        this.item = entity;
        // Reset first so that state from the previous item cannot trigger a show for this one.
        mLastVisibleState = false;
        mIsReady = false;
        imgObjType = 0;
        Integer last = mLastPos;
        ViewCompat.setTransitionName(imageView, entity.getId() + "_gallery");
        // A count of 2 picks the check-mark flag below; any other count shows the other icon.
        final boolean isFinished = entity.getCount() == 2;

        File cover = CacheFiles.getThumbFile(entity.getId());
        int radius = imageView.getResources().getDimensionPixelSize(R.dimen.s10);
        boolean isLocal = cover.exists();

        // Dropped before either branch so that a rebind never leaves the previous item's listener
        // attached.
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        if (isLocal) {
            mLastPos = null;
            mImgObj = cover;
            imgObjType = IMG_OBJ_FILE;
            progressBar.setVisibility(View.GONE);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Memory and disk caching are both skipped, so Glide decodes the cache file itself on
            // every bind.
            GlideRequestBuilder<Bitmap> requestBuilder = ImageLoader.with(imageView.getContext())
                    .asBitmap()
                    .load(cover)
                    .priority(Priority.HIGH)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.ic_img_fail);
            // Older devices get the rounded corners through a transformation
            if (Build.VERSION.SDK_INT <= 19) {
                requestBuilder = requestBuilder.transform(new RoundedCornersTransformation(radius, 0));
            }
            requestBuilder.into(imageView);
            // Set right after the request starts, even though the load runs asynchronously;
            // onVisibleChanged ignores file covers anyway.
            mIsReady = true;
        } else {
            String url;
            // A resolved URL pattern selects buildRawUrl, otherwise buildUrl; both take the
            // thumbnail size.
            if (item.getUrlPatternResolved() != null) {
                url = item.buildRawUrl(thumbSize);
            } else {
                url = item.buildUrl(thumbSize);
            }
            mLastPos = position;
            mImgObj = url;
            imgObjType = IMG_OBJ_URL;
            // A new listener for each bind, registered before the load so visibility is already
            // known when the image arrives.
            onGlobalLayoutListener = new GlobalLayoutListener(this);
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

            GlideRequestBuilder<Bitmap> requestBuilder = ImageLoader.with(imageView.getContext()).asBitmap().load(url).priority(Priority.NORMAL).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_img_fail).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Failures are logged by entity id, with the exception message cut through
                    // StringUtils.truncate at 100 when an exception is present. Returning false
                    // lets Glide still call the target's onLoadFailed.
                    if (e == null) {
                        Analytics.PicLibLoadEvents.logPicLoad(entity.getId(), null);
                    } else {
                        Analytics.PicLibLoadEvents.logPicLoad(entity.getId(), StringUtils.truncate(e.getMessage(), 100));
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
            if (Build.VERSION.SDK_INT <= 19) {
                requestBuilder = requestBuilder.transform(new RoundedCornersTransformation(radius, 0));
            }
            requestBuilder.into(new BitmapImageViewTarget(imageView) {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    super.onResourceReady(resource, transition);
                    progressBar.setVisibility(View.GONE);
                    mIsReady = true;
                    // Covers a row that became visible before its image loaded; the
                    // adapter-position check skips holders no longer tied to a position.
                    if (mLastVisibleState) {
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        PicAnalyzer.getInstance().scheduleShow(entity.getId());
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // CENTER shows the error drawable at its own size; mIsReady stays false, so no
                    // show is scheduled for a failed image.
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    super.onLoadFailed(errorDrawable);
                    progressBar.setVisibility(View.GONE);
                    mIsReady = false;
                }
            });

        }

        if (isFinished) {
            ivFlag.setImageResource(R.drawable.ic_self_check_true);
        } else {
            ivFlag.setImageResource(R.drawable.ic_bonus_facebook);
        }
    }

    /**
     * Static class that holds the holder and forwards layout passes to it; the holder keeps this
     * instance so it can unregister it.
     */
    public static class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        LibraryBonusHolder holder;

        public GlobalLayoutListener(LibraryBonusHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onGlobalLayout() {
            holder.onGlobalLayout();
        }
    }
}
