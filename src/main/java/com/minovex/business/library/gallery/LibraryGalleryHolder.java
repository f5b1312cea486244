/*
 * Binds one gallery item to a grid cell. It picks the thumbnail size and scale from the image's
 * size type, then loads the picture with Glide from a cached thumbnail file when one exists, or
 * else from a URL or asset. It also sets the flag and lock icons. For non-cached images, a global
 * layout listener checks whether the cell is fully on screen, and once the bitmap is shown it
 * schedules or cancels a PicAnalyzer show event as visibility changes. Each holder adds a
 * HolderRef to a shared set at construction so the owner can later detach its layout listener.
 */
package com.minovex.business.library.gallery;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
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
import com.minovex.GlideRequestBuilder;
import com.minovex.ImageLoader;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.PicAnalyzer;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.color.fill.FillTypeUtil;
import com.minovex.common.util.StringUtils;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.local.LocalDataSource;
import com.minovex.glide.ImageModel;
import com.minovex.glide.RoundedCornersTransformation;

import java.io.File;
import java.util.Set;

public class LibraryGalleryHolder extends RecyclerView.ViewHolder {

    public final FrameLayout rootLayout;
    public final ImageView imageView;
    public final ProgressBar progressBar;
    public final ImageView ivFlag;
    private final int thumbSizeNormal;
    private final Rect mScreenRect;

    public final ImageView ivLock;
    /**
     * Width is the normal size and height is 16/9 of it in integer math; for example, 360 gives
     * 360 x 640.
     */
    private final int[] thumbSizeWallpaper;
    /**
     * Reused buffer for the window location read in onGlobalLayout.
     */
    private int[] loc = new int[2];
    /**
     * Last visibility reported, so onVisibleChanged runs only on a change; reset to false on each
     * bind.
     */
    private boolean mLastVisibleState = false;
    /**
     * True once the bitmap is shown: at once for cached files, and in onResourceReady for network
     * loads. Show events wait for it.
     */
    private boolean mIsReady = false;

    private GlobalLayoutListener onGlobalLayoutListener;
    private ViewTreeObserver mLayoutObserver;

    /**
     * Bind position for non-cached loads; null for cached files.
     */
    private Integer mLastPos;
    /**
     * Model passed to Glide: the thumbnail File, a URL string or an asset URI, matching
     * imgObjType.
     */
    private Object mImgObj;

    public Object getImgObj() {
        return mImgObj;
    }

    private LibraryGalleryItem item;
    private int imgObjType;

    public LibraryGalleryItem getItem() {
        return item;
    }

    public int getImgObjType() {
        return imgObjType;
    }

    public static final int IMG_OBJ_URL = 1;
    public static final int IMG_OBJ_FILE = 2;
    public static final int IMG_OBJ_ASSET = 3;

    /**
     * Adding a HolderRef lets whoever owns holderRefs detach this holder's layout listener later.
     */
    public LibraryGalleryHolder(View itemView, int thumbSize, Rect screenRect, Set<HolderRef> holderRefs) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.rootLayout);
        imageView = itemView.findViewById(R.id.imageView);
        progressBar = itemView.findViewById(R.id.progressBar);
        ivFlag = itemView.findViewById(R.id.ivFlag);
        ivLock = itemView.findViewById(R.id.ivLock);
        thumbSizeNormal = thumbSize;
        mScreenRect = screenRect;
        thumbSizeWallpaper = new int[]{thumbSize, thumbSize * 16 / 9};
        onGlobalLayoutListener = new GlobalLayoutListener(this);

        holderRefs.add(new HolderRef(this));
    }


    /**
     * Fully visible means the top is below the window's top and the bottom is within the screen
     * height. With a 1920 px screen, a 200 px view at y 1800 ends at 2000 and counts as hidden.
     * Zero height means the view is not yet laid out, so no change is recorded.
     */
    private void onGlobalLayout() {

        // The observer is re-read on each layout so removeLayoutListener works with the latest
        // one.
        mLayoutObserver = imageView.getViewTreeObserver();
        if (imageView.getHeight() == 0)
            return;

        imageView.getLocationInWindow(loc);
        boolean visible = loc[1] > 0 && loc[1] + imageView.getHeight() <= mScreenRect.height();
        if (mLastVisibleState != visible) {
            mLastVisibleState = visible;
            onVisibleChanged(visible);
        }

    }

    private void onVisibleChanged(boolean visible) {

        // Cached-file items never report show events.
        if (imgObjType == IMG_OBJ_FILE) {
            return;
        }

        if (visible) {
            // Becoming visible before the image is ready is handled later in onResourceReady; a
            // holder no longer bound to a position reports nothing.
            if (mIsReady) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                PicAnalyzer.getInstance().scheduleShow(item.imgEntity.getId());
            }
        } else {
            // Leaving the screen cancels the pending show and stops measuring until a later
            // non-cached bind adds the listener again.
            PicAnalyzer.getInstance().cancelShow(item.imgEntity.getId());
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }


    /**
     * Removes the listener from the stored observer, if still alive, and from the current one,
     * since the two may differ.
     */
    private void removeLayoutListener() {
        if (mLayoutObserver != null && mLayoutObserver.isAlive()) {
            mLayoutObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        mLayoutObserver = null;
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Called when the cell is recycled: it stops layout tracking and cancels any pending show for
     * its image.
     */
    public void recycle() {
        removeLayoutListener();
        if (item != null && item.imgEntity != null) {
            PicAnalyzer.getInstance().cancelShow(item.imgEntity.getId());
        }
    }

    private int[] tempVec2 = new int[2];


    public void onBindItem(LibraryGalleryItem item, int position) {

        this.item = item;

        // The holder is reused, so state from the previous item is cleared first.
        mLastVisibleState = false;
        mIsReady = false;
        imgObjType = 0;

        ImgEntity imgEntity = item.imgEntity;


        Integer pos = mLastPos;

        ViewCompat.setTransitionName(imageView, imgEntity.getId() + "_gallery");

        // A count of 2 marks an image with its own page; it shows the self-check flag and, when
        // the image is colored, uses the fill-decode path below.
        boolean hasSelfPage = item.imgEntity.getCount() == 2;

        boolean isColored = "colored".equals(imgEntity.getType());


        File thumbFile = CacheFiles.getThumbFile(imgEntity.getId());
        int cornerSize = imageView.getResources().getDimensionPixelSize(R.dimen.s10);

        // An existing thumbnail file selects the local path; otherwise the image is fetched from
        // its URL or asset.
        boolean isCache = thumbFile.exists();


        removeLayoutListener();
        ImageView.ScaleType scaleType;


        // Wallpaper thumbnails are 16:9 tall and center-cropped; "normal" and any other size type
        // use a square FIT_XY cell.
        if (TextUtils.equals(imgEntity.getSizeType(), "wallpaper")) {

            tempVec2[0] = thumbSizeWallpaper[0];
            tempVec2[1] = thumbSizeWallpaper[1];
            scaleType = ImageView.ScaleType.CENTER_CROP;

        } else if (TextUtils.equals(imgEntity.getSizeType(), "normal")) {

            tempVec2[0] = thumbSizeNormal;
            tempVec2[1] = thumbSizeNormal;
            scaleType = ImageView.ScaleType.FIT_XY;

        } else {
            tempVec2[0] = thumbSizeNormal;
            tempVec2[1] = thumbSizeNormal;
            scaleType = ImageView.ScaleType.FIT_XY;
        }

        final String imgId = imgEntity.getId();

        // Logs each failed load with the image id and at most 100 characters of the message, or
        // null when there is none. Both callbacks return false, so the target still shows the
        // error or the result.
        RequestListener<Bitmap> requestListener = new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (e == null) {
                    Analytics.PicLibLoadEvents.logPicLoad(imgId, null);
                } else {
                    Analytics.PicLibLoadEvents.logPicLoad(imgId, StringUtils.truncate(e.getMessage(), 100));
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };

        if (isCache) {

            // Local thumbnails bypass the memory and disk caches, so the file is re-read on every
            // bind. They get high priority, count as ready at once, and get no layout listener.
            mLastPos = null;
            mImgObj = thumbFile;
            imgObjType = IMG_OBJ_FILE;

            progressBar.setVisibility(View.GONE);

            imageView.setScaleType(scaleType);

            GlideRequestBuilder<Bitmap> glideRequest = ImageLoader.with(imageView.getContext())
                    .asBitmap()
                    .load(thumbFile)        // you can laod uri, string(url), or any model
                    .priority(Priority.HIGH)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(requestListener)
                    .error(R.drawable.ic_img_fail);

            // On API 19 and lower, the rounded corners come from a Glide transform.
            if (Build.VERSION.SDK_INT <= 19) {
                glideRequest = glideRequest
                        .transform(new RoundedCornersTransformation(cornerSize, 0));
            }

            glideRequest
                    .into(imageView);

            mIsReady = true;

        } else {

            // Model choice: a resolved URL pattern gives a raw URL; otherwise a pinned item uses
            // its bundled asset; otherwise the thumbnail URL is used if present, else the plain
            // URL.
            mLastPos = position;

            if (imgEntity.getUrlPatternResolved() != null) {
                mImgObj = imgEntity.buildRawUrl(tempVec2[0], tempVec2[1]);
                imgObjType = IMG_OBJ_URL;
            } else {
                if (item.isPinned) {
                    mImgObj = LocalDataSource.assetUri(imgEntity.getId());
                    imgObjType = IMG_OBJ_ASSET;
                } else {
                    if (TextUtils.isEmpty(imgEntity.getThumbnailUrl()))
                        mImgObj = imgEntity.buildUrl(tempVec2[0], tempVec2[1]);
                    else
                        mImgObj = imgEntity.buildThumbnailUrl(tempVec2[0], tempVec2[1]);
                    imgObjType = IMG_OBJ_URL;
                }
            }


            // Only this path tracks visibility for show events.
            mLayoutObserver = imageView.getViewTreeObserver();
            mLayoutObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);

            GlideRequestBuilder<Bitmap> glideRequest;


            // Colored self-page images from a URL load through ImageModel with fill decoding,
            // carrying the thumbnail cache file and the bitmap size for their color and size
            // types.
            if (imgObjType == IMG_OBJ_URL && isColored && hasSelfPage) {
                ImageModel model = new ImageModel();
                model.needsFillDecode = true;
                model.url = (String) mImgObj;
                model.cacheFile = CacheFiles.getThumbFile(imgEntity.getId());
                model.size = CacheStore.getBitmapSize(FillTypeUtil.parseColorType(imgEntity.getType()), FillTypeUtil.parseSizeType(imgEntity.getSizeType()));
                glideRequest = ImageLoader.with(imageView.getContext())
                        .asBitmap()
                        .load(model)
                        .priority(Priority.NORMAL)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.ic_img_fail);
            } else {
                // Other images load the model directly, and pinned ones get high priority.
                glideRequest = ImageLoader.with(imageView.getContext())
                        .asBitmap()
                        .load(mImgObj)        // you can laod uri, string(url), or any model
                        .priority(item.isPinned ? Priority.HIGH : Priority.NORMAL)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.ic_img_fail);
            }

            if (Build.VERSION.SDK_INT <= 19) {
                glideRequest = glideRequest
                        .transform(new RoundedCornersTransformation(cornerSize, 0));
            }

            glideRequest
                    .listener(requestListener)
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        public void onLoadStarted(Drawable errorDrawable) {
                            // The spinner shows while loading and hides on either outcome.
                            super.onLoadStarted(errorDrawable);
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The scale type is set before the bitmap so it is drawn with the
                            // chosen scaling. If the cell became visible while loading, the show
                            // event is scheduled here.
                            imageView.setScaleType(scaleType);
                            super.onResourceReady(resource, transition);
                            progressBar.setVisibility(View.GONE);
                            mIsReady = true;
                            if (mLastVisibleState) {
                                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                                    return;
                                PicAnalyzer.getInstance().scheduleShow(item.imgEntity.getId());
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // CENTER keeps the error icon at its own size; mIsReady stays false,
                            // so no show event is sent.
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                            super.onLoadFailed(errorDrawable);
                            progressBar.setVisibility(View.GONE);
                            mIsReady = false;
                        }
                    });

        }

        // Only one flag shows, in this order of priority: self-check, wallpaper, colored, new.
        setupImageFlags(
                hasSelfPage,
                item.isNew,
                isColored,
                "wallpaper".equals(imgEntity.getSizeType())
        );
        // The lock icon shows when the image is not accessible.
        setupImageLock(!item.imgEntity.isAccessible());
    }

    private void setupImageFlags(boolean isSelfChecked, boolean isNew, boolean isSpecial, boolean showWallpaper) {

        if (isSelfChecked) {
            ivFlag.setImageResource(R.drawable.ic_self_check_true);
            ivFlag.setVisibility(View.VISIBLE);
        } else if (showWallpaper) {
            ivFlag.setImageResource(R.drawable.icon_wallpaper);
            ivFlag.setVisibility(View.VISIBLE);
        } else if (isSpecial) {
            ivFlag.setImageResource(R.drawable.icon_special);
            ivFlag.setVisibility(View.VISIBLE);
        } else if (isNew) {
            ivFlag.setImageResource(R.drawable.ic_new);
            ivFlag.setVisibility(View.VISIBLE);
        } else {
            ivFlag.setImageDrawable(null);
            ivFlag.setVisibility(View.GONE);
        }
    }

    private void setupImageLock(boolean showLock) {
        if (showLock) {
            ivLock.setVisibility(View.VISIBLE);
            ivLock.setImageResource(R.drawable.ic_watch_video);
        } else {
            ivLock.setImageBitmap(null);
            ivLock.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so it holds no implicit holder reference; release clears its holder field, after
     * which layout callbacks do nothing.
     */
    private static class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        LibraryGalleryHolder holder;

        GlobalLayoutListener(LibraryGalleryHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onGlobalLayout() {

            if (holder == null) {
                return;
            }

            holder.onGlobalLayout();
        }
    }

    /**
     * Equality and hash use holder identity, so the set keeps one ref per holder; released refs,
     * with a null holder, equal one another and hash to 0.
     */
    public static class HolderRef {
        LibraryGalleryHolder holder;

        HolderRef(LibraryGalleryHolder holder) {
            this.holder = holder;
        }

        /**
         * Detaches the listener from the current observer and breaks the links between holder,
         * listener and ref.
         */
        void release() {
            holder.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(holder.onGlobalLayoutListener);
            holder.onGlobalLayoutListener.holder = null;
            holder.onGlobalLayoutListener = null;
            holder = null;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null)
                return false;

            if (o instanceof HolderRef) {
                HolderRef other = (HolderRef) o;
                if (holder == null)
                    return other.holder == null;
                return holder == other.holder;
            }

            return false;
        }

        @Override
        public int hashCode() {
            if (holder == null)
                return 0;
            return holder.hashCode();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
