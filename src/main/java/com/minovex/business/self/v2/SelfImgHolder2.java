/*
 * Binds one saved work into a grid cell and loads its thumbnail with Glide. onBindItem picks the
 * frame style from the work's max progress and the scale type from its status. It then loads
 * either a local thumbnail file or, when that file is missing, an ImageModel describing the remote
 * thumbnail. The loaded object and its kind are exposed through getImgObj and getImgObjType, and
 * the fragment reads ivImg and cardView to play its transition animation.
 */
package com.minovex.business.self.v2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.GlideRequestBuilder;
import com.minovex.ImageLoader;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.common.widget.SquareCardView;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.glide.ImageModel;
import com.minovex.glide.RoundedCornersTransformation;

import java.io.File;

public class SelfImgHolder2 extends SelfHolder2 {

    ImageView ivImg;
    ProgressBar progressBar;
    SquareCardView cardView;
    View imgFrame;
    /**
     * Position bound by the last load from the network; null after a load from a local file.
     */
    private Integer mLastPos;
    private Object mImgObj;
    /**
     * Which kind of object mImgObj holds: IMG_OBJ_FILE, IMG_OBJ_URL, or 0 while a bind is in
     * progress.
     */
    private int imgObjType;
    public static final int IMG_OBJ_URL = 1;
    public static final int IMG_OBJ_FILE = 2;
    /**
     * The s10 dimension in pixels, used for the corner radius, the frame margin and the
     * rounded-corner transform.
     */
    private final int s10;
    private MyWorkItem item;


    public SelfImgHolder2(View itemView) {
        super(itemView);

        ivImg = (ImageView) itemView.findViewById(R.id.ivImage);
        cardView = (SquareCardView) itemView.findViewById(R.id.cardView);
        progressBar = (ProgressBar) cardView.findViewById(R.id.progressBar);
        imgFrame = itemView.findViewById(R.id.img_frame);
        s10 = itemView.getResources().getDimensionPixelSize(R.dimen.s10);
    }

    public Object getImgObj() {
        return mImgObj;
    }

    public MyWorkItem getItem() {
        return item;
    }

    public int getImgObjType() {
        return imgObjType;
    }

    public void onBindItem(MyWorkItem item, int pos) {
        this.item = item;
        imgObjType = 0;
        MyWorkEntity imgBean = item.getWork();
        String id = imgBean.getId();

        Integer lastPos = mLastPos;

        // The transition name is built from the work id, so each work gets a distinct name for the
        // shared-element animation to match.
        ViewCompat.setTransitionName(ivImg, id + "_mywork");
        // A max progress of 2 marks a painting: the frame is shown, the card corners are square
        // and the image is inset by s10 on every side; other works get rounded corners and no
        // inset.
        boolean isPainting = imgBean.getMaxProgress() == 2 ? true : false;

        int paddingPx = 0;
        imgFrame.setVisibility(isPainting ? View.VISIBLE : View.GONE);
        cardView.setRadius(isPainting ? 0 : s10);
        if (isPainting) {
            paddingPx = s10;
        }
        ((FrameLayout.LayoutParams) ivImg.getLayoutParams()).setMargins(paddingPx, paddingPx, paddingPx, paddingPx);

        File file = CacheFiles.getThumbFile(id);
        final boolean thumbExists = file.exists();
        final boolean needsFillDec = (item.getWork().getProgress() == 2);
        ImageView.ScaleType scaleType = null;
        // Status 2 crops the image to fill the cell and status 1 stretches it to fit; any other
        // status throws, matching the size rule in SelfFragment2.
        if (imgBean.getStatus() == 2) {
            scaleType = ImageView.ScaleType.CENTER_CROP;
        } else if (imgBean.getStatus() == 1) {
            scaleType = ImageView.ScaleType.FIT_XY;
        } else {
            throw new RuntimeException("unknown scale type " + imgBean.getStatus());
        }


        // A local thumbnail is read with memory and disk caching off, so each bind reads the file
        // as it is now, and it is shown without a progress bar.
        if (thumbExists) {
            mLastPos = null;
            mImgObj = file;
            imgObjType = IMG_OBJ_FILE;

            ivImg.setScaleType(scaleType);

            Logger.debug("[dev] loadImage from thumb : " + file.getAbsolutePath());
            GlideRequestBuilder<Bitmap> builder = ImageLoader.with(ivImg.getContext())
                    .asBitmap()
                    .load(file).skipMemoryCache(true).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.ic_img_fail);
            // On API 19 and below, the corners are rounded by a Glide transform.
            if (Build.VERSION.SDK_INT <= 19) {
                builder = builder.transform(new RoundedCornersTransformation(s10, 0));
            }
            builder.into(ivImg);

            progressBar.setVisibility(View.GONE);
        } else {
            // Without a local file, the ImageModel carries the thumbnail URL, a cache file, a
            // bitmap size taken from progress and status, and a fill-decode flag set only for a
            // painting whose progress is 2.
            mLastPos = pos;

            ImageModel model = new ImageModel();
            model.url = imgBean.getThumbPath();
            model.needsFillDecode = needsFillDec && isPainting;
            model.cacheFile = CacheFiles.getThumbFile(item.workKey);
            model.size = CacheStore.getBitmapSize(imgBean.getProgress(), imgBean.getStatus());
            mImgObj = model;
            imgObjType = IMG_OBJ_URL;

            GlideRequestBuilder<Bitmap> builder = ImageLoader.with(ivImg.getContext())
                    .asBitmap()
                    .load(model).priority(Priority.NORMAL).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.ic_img_fail);
            if (Build.VERSION.SDK_INT <= 19) {
                builder = builder.transform(new RoundedCornersTransformation(s10, 0));
            }

            GlideRequestBuilder<Bitmap> builder1 = builder;
            ImageView.ScaleType finalScaleType = scaleType;
            // The custom target shows the progress bar while loading and applies the scale type
            // only once the bitmap arrives. On failure it centres the error drawable and hides the
            // bar.
            builder1.into(new BitmapImageViewTarget(ivImg) {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    ivImg.setScaleType(finalScaleType);
                    super.onResourceReady(resource, transition);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    ivImg.setScaleType(ImageView.ScaleType.CENTER);
                    super.onLoadFailed(errorDrawable);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

}
