/*
 * Shows one day's image cell: it loads the thumbnail from a cached file when one exists, otherwise
 * from a URL built from the entity, then sets a flag icon and the day number. For URL loads it
 * registers a global layout listener that tests whether the image lies fully within the screen
 * vertically. mIsReady (image loaded) and mLastVisibleState (on screen) are shared between that
 * layout callback and the Glide target, so whichever event comes last schedules the PicAnalyzer
 * show event. Leaving the screen or recycle() cancels it.
 */
package com.minovex.business.daily.v2;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.minovex.common.util.StringUtils;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.glide.RoundedCornersTransformation;

import java.io.File;

public class DailyImgHolder extends AbsDailyHolder {

    public final CardView cardView;
    public final ImageView ivImage;
    public final ProgressBar progressBar;
    public final ImageView ivFlag;
    public final TextView tvNumber;

    /**
     * Reused buffer for the image's window coordinates, so layout callbacks do not allocate.
     */
    private int[] loc = new int[2];
    private boolean mLastVisibleState = false;
    private boolean mIsReady = false;

    private final int thumbSize;
    private final Animation mFlagAnim;
    private final Rect mScreenRect;

    private Object mImgObj;
    private int imgObjType;
    private DailyImgItem item;
    /**
     * Holds the bound position for URL loads and null for file loads.
     */
    private Integer mLastPos;

    /**
     * Tags for what mImgObj holds: a URL String or a cached File.
     */
    public static final int
            IMG_OBJ_URL = 1,
            IMG_OBJ_FILE = 2;
    private ImageLayoutListener onGlobalLayoutListener;
    /**
     * Observer the layout listener was added to, kept so removeLayoutListener can detach from it
     * even if the view's observer changes.
     */
    private ViewTreeObserver mLayoutObserver;

    public DailyImgHolder(View itemView, int thumbSize, Animation flagAnim, Rect mScreenRect) {
        super(itemView);
        cardView = itemView.findViewById(R.id.cardView);
        ivImage = itemView.findViewById(R.id.ivImage);
        progressBar = itemView.findViewById(R.id.progressBar);
        ivFlag = itemView.findViewById(R.id.ivFlag);
        tvNumber = itemView.findViewById(R.id.tvNumber);

        this.thumbSize = thumbSize;

        this.mFlagAnim = flagAnim;
        this.mScreenRect = mScreenRect;
    }

    private final int[] tempVec2 = new int[2];

    private void onGlobalLayout() {
        mLayoutObserver = ivImage.getViewTreeObserver();
        // 还没显示的无效
        if (ivImage.getHeight() == 0) {
            return;
        }
        ivImage.getLocationInWindow(loc);

        // Visible means the top is below the window's top edge and the bottom fits within the
        // screen height. Example: screen height 1920 and top 1800 with height 200 gives a bottom
        // of 2000, so not visible.
        boolean b = loc[1] > 0 && loc[1] + ivImage.getHeight() <= mScreenRect.height();
        // onVisibleChanged is called only when the state flips, not on every layout pass.
        if (mLastVisibleState != b) {
            mLastVisibleState = b;
            onVisibleChanged(b);
        }
    }

    private void onVisibleChanged(boolean b) {
        // File-loaded images never schedule or cancel show events.
        if (imgObjType != IMG_OBJ_URL) {
            return;
        }
        if (b) {
            if (mIsReady) {
                // A holder without an adapter position is no longer bound to a row, so no show is
                // scheduled.
                if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                PicAnalyzer.getInstance().scheduleShow(item.imgEntity.getId());
            }
        } else {
            PicAnalyzer.getInstance().cancelShow(item.imgEntity.getId());
            // Leaving view also detaches the layout listener, so a later return to screen is only
            // seen after the next bind.
            removeLayoutListener();
        }
    }

    /**
     * Removes the listener from the stored observer if it is still alive, and also from the view's
     * current observer.
     */
    private void removeLayoutListener() {
        if (mLayoutObserver != null && mLayoutObserver.isAlive()) {
            mLayoutObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        mLayoutObserver = null;
        ivImage.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public void recycle() {
        removeLayoutListener();
        PicAnalyzer.getInstance().cancelShow(item.imgEntity.getId());
    }

    public Object getImgObj(){
        return mImgObj;
    }

    public DailyImgItem getItem(){
        return item;
    }

    public int getImgObjType() {
        return imgObjType;
    }

    public void onBindItem(DailyImgItem item, int position) {
        // Resetting both flags first keeps the previous item's load and visibility state from
        // triggering events for the new one.
        mLastVisibleState = false;
        mIsReady = false;

        this.item = item;
        // The old layout listener is removed before a new one may be added, so a holder never
        // listens twice.
        removeLayoutListener();


        ImgEntity imgEntity = item.imgEntity;
        Integer mLastPos = this.mLastPos;
        // Gives each image a unique transition name built from its id and "_daily", for
        // shared-element transitions.
        ViewCompat.setTransitionName(ivImage, imgEntity.getId() + "_daily");

        boolean isToday = item.isToday;
        // A count of exactly 2 is treated as completed.
        boolean isComplete = imgEntity.getCount() == 2;

        ImageView.ScaleType scaleType;
        // Wallpapers request a 9:16 size and are center-cropped; other images are square and
        // stretched. Example: thumbSize 540 gives 540×960 for a wallpaper and 540×540 otherwise.
        if (TextUtils.equals(imgEntity.getSizeType(), "wallpaper")) {
            scaleType = ImageView.ScaleType.CENTER_CROP;
            tempVec2[0] = thumbSize;
            tempVec2[1] = thumbSize * 16 / 9;
        } else {
            scaleType = ImageView.ScaleType.FIT_XY;
            tempVec2[0] = thumbSize;
            tempVec2[1] = thumbSize;
        }


        File file = CacheFiles.getThumbFile(imgEntity.getId());
        if (!file.exists()) {
            String url;
            // URL choice: the raw pattern wins, then buildUrl when no thumbnail URL exists,
            // otherwise the thumbnail URL.
            if (imgEntity.getRawUrlPattern() != null) {
                url = imgEntity.buildRawUrl(tempVec2[0], tempVec2[1]);
            } else if (TextUtils.isEmpty(imgEntity.getThumbnailUrl())) {
                url = imgEntity.buildUrl(tempVec2[0], tempVec2[1]);
            } else {
                url = imgEntity.buildThumbnailUrl(tempVec2[0], tempVec2[1]);
            }

            this.mLastPos = position;
            mImgObj = url;
            imgObjType = IMG_OBJ_URL;
            mLayoutObserver = ivImage.getViewTreeObserver();
            // The listener is kept in a field so removeLayoutListener can detach this same
            // instance.
            mLayoutObserver.addOnGlobalLayoutListener(onGlobalLayoutListener = new ImageLayoutListener(this));
            final ImgEntity finalEntity = imgEntity;
            GlideRequestBuilder<Bitmap> requestBuilderBitmap = ImageLoader.with(ivImage.getContext())
                    .asBitmap()
                    .load(url)
                    .priority(Priority.NORMAL)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Logs the failure with the exception message cut to 100 characters,
                            // or with null when Glide gives no exception.
                            if (e == null) {
                                Analytics.PicLibLoadEvents.logPicLoad(imgEntity.getId(), null);
                            } else {
                                Analytics.PicLibLoadEvents.logPicLoad(imgEntity.getId(),
                                        StringUtils.truncate(e.getMessage(), 100));
                            }
                            // Returning false lets Glide go on to the target's onLoadFailed and
                            // the error drawable.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .error(R.drawable.ic_img_fail);

            // On API 19 and below, rounded corners are applied to the bitmap itself with radius
            // s10.
            if(Build.VERSION.SDK_INT <= 19) {
                int radius = ivImage.getResources().getDimensionPixelSize(R.dimen.s10);
                requestBuilderBitmap = requestBuilderBitmap.transform(new RoundedCornersTransformation(radius, 0));
            }

            requestBuilderBitmap
                    .into(new BitmapImageViewTarget(ivImage) {
                        @Override
                        public void onLoadStarted(Drawable errorDrawable) {
                            super.onLoadStarted(errorDrawable);
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                            ivImage.setScaleType(scaleType);

                            super.onResourceReady(resource, transition);
                            progressBar.setVisibility(View.GONE);
                            // Marks the image ready. If it is already visible, the show is
                            // scheduled here; otherwise the layout callback schedules it when it
                            // becomes visible.
                            mIsReady = true;
                            if (mLastVisibleState) {
                                if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                PicAnalyzer.getInstance().scheduleShow(finalEntity.getId());
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // The error drawable is centered rather than stretched or cropped.
                            ivImage.setScaleType(ImageView.ScaleType.CENTER);
                            super.onLoadFailed(errorDrawable);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            this.mLastPos = null;
            mImgObj = file;
            imgObjType = IMG_OBJ_FILE;
            progressBar.setVisibility(View.GONE);
            ivImage.setScaleType(scaleType);
            int radius = ivImage.getResources().getDimensionPixelSize(R.dimen.s10);
            // Memory and disk caches are skipped, so each bind decodes the file as it is now on
            // disk.
            GlideRequestBuilder<Drawable> requestBuilderDrawable = ImageLoader.with(ivImage.getContext())
                    .load(file)
                    .priority(Priority.HIGH)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.ic_img_fail);
            if(Build.VERSION.SDK_INT <= 19) {
                requestBuilderDrawable = requestBuilderDrawable.transform(new RoundedCornersTransformation(radius, 0));
            }
            requestBuilderDrawable.into(ivImage);

            // Ready at once, but no layout listener is registered on this path, so cached images
            // schedule no show events.
            mIsReady = true;
        }

        // Entities whose type is "colored" get the hot flag.
        complete(isComplete, isToday,"colored".equals(imgEntity.getType()),
                TextUtils.equals("wallpaper", imgEntity.getSizeType()));

        // 设置序号
        tvNumber.setText(String.valueOf(item.dayOfMonth));
    }

    /**
     * At most one flag is shown, with precedence completed, then wallpaper, then hot, then today.
     */
    private void complete(boolean isComplete, boolean isToday, boolean isHot, boolean wallpaper) {
        // Clears any animation left on the flag view from an earlier bind.
        ivFlag.setAnimation(null);
        // 已完成
        if (isComplete) {
            ivFlag.setVisibility(View.VISIBLE);
            ivFlag.setImageResource(R.drawable.ic_self_check_true);
        } else if (wallpaper) {
            ivFlag.setVisibility(View.VISIBLE);
            ivFlag.setImageResource(R.drawable.icon_wallpaper);
        } else if (isHot) {
            ivFlag.setVisibility(View.VISIBLE);
            ivFlag.setImageResource(R.drawable.icon_special);
        } else if (isToday) {
            ivFlag.setVisibility(View.VISIBLE);
            ivFlag.setImageResource(R.drawable.ic_new);
        } else {
            ivFlag.setVisibility(View.GONE);
            ivFlag.setImageDrawable(null);
        }
    }


    /**
     * Forwards layout callbacks to the holder's private onGlobalLayout; the instance is kept so it
     * can be removed later.
     */
    public static class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        DailyImgHolder holder;

        public ImageLayoutListener(DailyImgHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onGlobalLayout() {
            holder.onGlobalLayout();
        }
    }
}
