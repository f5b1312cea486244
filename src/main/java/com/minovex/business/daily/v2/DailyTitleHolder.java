/*
 * Binds one daily-title item to a card view. It loads the item's picture with Glide, from the
 * saved image file for a completed item or else from a thumbnail or full URL, and switches the
 * gift, hand, ripple, progress and start-button views by completion state. bindData resets
 * animations and state first, and the Glide callback then calls onImageLoad, which runs
 * setupGiftImage again with the real image. animShowImg fades the white back layer and hides the
 * unclaimed UI only if the holder still shows the same item. setRemainTime writes a countdown to
 * midnight while the item is completed.
 */
package com.minovex.business.daily.v2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.coloringgame.artdesgin.R;
import com.minovex.ImageLoader;
import com.minovex.GlideRequestBuilder;
import com.minovex.analytics.PicAnalyzer;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.business.daily.DampedCosineInterpolator;

import java.io.File;

public class DailyTitleHolder extends AbsDailyHolder {

    /**
     * When true, setupGiftImage leaves the gift, hand, ripple and progress views untouched.
     */
    public boolean ignoreGiftImage;
    AnimatorSet mTipDanceAnim;
    int thumbSize;

    private static final int BLUR_RADIUS = 25;

    /**
     * Set while the claim fade runs. onImageLoad checks it so that an image arriving mid-fade does
     * not hide the back layer.
     */
    boolean isAnimatorClaiming = false;
    /**
     * True only between onResourceReady and the next bind, load failure or clear of the Glide
     * request.
     */
    private boolean isBmpLoaded;

    ImageView ivGifLarge;
    ImageView ivImage;
    TextView tvTips;
    TextView tvTime;
    ProgressBar pbLoading;
    ImageView ivImageBack;
    TextView startBtn;
    View handDecree;
    View ivRipple;
    LinearLayout timeTipsInfo;

    View containerView;

    private DailyTitleItem dailyTitleBean;

    /**
     * thumbSize is the image width in pixels requested from the loader. All child views are looked
     * up once here.
     */
    public DailyTitleHolder(View containerView, int thumbSize) {
        super(containerView);
        this.containerView = containerView;
        ivImage = containerView.findViewById(R.id.ivImage);
        tvTips = containerView.findViewById(R.id.tvTips);
        ivGifLarge = containerView.findViewById(R.id.ivGiftLarge);
        tvTime = containerView.findViewById(R.id.tvTime);
        timeTipsInfo = containerView.findViewById(R.id.timeTipsInfo);
        pbLoading = containerView.findViewById(R.id.pbLoading);
        ivImageBack = containerView.findViewById(R.id.ivImageBk);
        startBtn = containerView.findViewById(R.id.start_btn);
        handDecree = containerView.findViewById(R.id.hand_decree);
        ivRipple = containerView.findViewById(R.id.ivRipple);
        this.thumbSize = thumbSize;
    }

    public boolean isBmpLoaded() {
        return isBmpLoaded;
    }

    public View getContainerView() {
        return containerView;
    }

    /**
     * Fades the large gift over one second without changing its visibility.
     */
    public void animHideLargeGift() {
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(1000);
        anim.setInterpolator(new LinearInterpolator());
        ivGifLarge.startAnimation(anim);

    }

    public void animShowImg() {
        ivImage.setVisibility(View.VISIBLE);
        // Needs a bound item with a non-null image entity, and sends a show event for its id.
        PicAnalyzer.getInstance().sendShow(dailyTitleBean.item.imgEntity.getId());
        ivImageBack.setVisibility(View.VISIBLE);
        ivImageBack.setAlpha(1.0f);
        ivImageBack.setBackgroundColor(Color.WHITE);
        ivImage.setBackgroundColor(Color.WHITE);


        isAnimatorClaiming = true;
        // Captures the item so the callback can tell whether the holder was rebound during the
        // 3-second fade. In that case hideUnClaimedUI is skipped.
        final DailyTitleItem claimedItem = dailyTitleBean;
        startFade(() -> {
            if (dailyTitleBean == claimedItem) {
                onAnimatorFinish();
            }
        });

    }

    void onAnimatorFinish() {
        hideUnClaimedUI();
    }

    /**
     * Puts the card in its claimed look: the gift, back layer, hand and ripple are hidden and the
     * start button is shown. It also clears the claiming flag.
     */
    void hideUnClaimedUI() {

        ivGifLarge.setVisibility(View.INVISIBLE);

        ivImageBack.setVisibility(View.INVISIBLE);
        ivImageBack.setImageDrawable(null);

        startBtn.setVisibility(View.VISIBLE);

        handDecree.setVisibility(View.INVISIBLE);
        ivRipple.setVisibility(View.INVISIBLE);
        isAnimatorClaiming = false;
    }


    /**
     * Fades the back layer from opaque to transparent over three seconds, then calls the callback
     * when the animation ends.
     */
    private void startFade(FinishCallback callback) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimation.setDuration(3000);
        ivImageBack.startAnimation(alphaAnimation);
    }

    /**
     * Shrinks a circle centred at (width/2, width/2) from 1.5 times the image width down to zero
     * over the back layer, then calls the callback.
     */
    private void startCircularReveal(FinishCallback callback) {
        int width = ivImage.getWidth();
        Animator anim = ViewAnimationUtils.createCircularReveal(ivImageBack, width / 2, width / 2,
                width * 1.5f, 0);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    public void setRemainTime(int hour, int minute, int second) {
        // Ignored until an item is bound and completed.
        if (dailyTitleBean == null) {
            return;
        }
        if (!dailyTitleBean.completed) {
            return;
        }

        // Time left until the next midnight. At 14:05:30 this gives 9, 54 and 29, shown as
        // 09:54:29.
        int mHourCount = 23 - hour;
        int mMinCount = 59 - minute;
        int mSecCount = 59 - second;

        StringBuilder countTime = new StringBuilder();
        if (mHourCount < 10) {
            countTime.append("0");
        }
        countTime.append(mHourCount);
        countTime.append(":");

        if (mMinCount < 10) {
            countTime.append("0");
        }

        countTime.append(mMinCount);
        countTime.append(":");

        if (mSecCount < 10) {
            countTime.append("0");
        }
        countTime.append(mSecCount);
        tvTime.setText(countTime);

    }

    /**
     * fromRealImage is false while loading and true once the bitmap has arrived. For a completed
     * item the gift is hidden and progress shows only while loading. An incomplete item shows
     * progress while loading, then shows the gift, hand and ripple and starts the pulse.
     */
    private void setupGiftImage(boolean fromRealImage, DailyTitleItem item) {
        if (ignoreGiftImage) {
            return;
        }
        // Clears any view animation left by animHideLargeGift before the views are set up again.
        ivGifLarge.clearAnimation();
        ivGifLarge.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
        if (item.completed) {
            ivGifLarge.setImageResource(R.drawable.img_gift);
            ivGifLarge.setVisibility(View.INVISIBLE);
            handDecree.setVisibility(View.INVISIBLE);
            ivRipple.setVisibility(View.INVISIBLE);
            if (!fromRealImage) {
                pbLoading.setVisibility(View.VISIBLE);
            }
        } else if (!fromRealImage) {
            pbLoading.setVisibility(View.VISIBLE);
            ivGifLarge.setVisibility(View.GONE);
            handDecree.setVisibility(View.GONE);
            ivRipple.setVisibility(View.GONE);
        } else {
            ivGifLarge.setImageResource(R.drawable.img_gift);
            ivGifLarge.setVisibility(View.VISIBLE);
            handDecree.setVisibility(View.VISIBLE);
            ivRipple.setVisibility(View.VISIBLE);

            tipsAnimation(handDecree);
        }

    }

    /**
     * At most one pulse animator exists. Once started it loops (repeat count -1) until the next
     * bindData cancels it, and later calls return while mTipDanceAnim is set.
     */
    private void tipsAnimation(final View target) {
        // Skips creation while a pulse animator already exists.
        if (mTipDanceAnim != null) {
            return;
        }

        /* 抖动 */
        ObjectAnimator ad1 = ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, 1.2f, 1f);
        ObjectAnimator ad2 = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, 1.2f, 1f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(ad1, ad2);
        ad1.setRepeatCount(-1);
        ad2.setRepeatCount(-1);
        // Each 2.5-second cycle scales the target up to 1.2 and back to 1, eased by the
        // damped-cosine interpolator.
        animSet.setInterpolator(new DampedCosineInterpolator(0.2, 20));
        animSet.setDuration(2500);
        animSet.setTarget(target);
        mTipDanceAnim = animSet;
        mTipDanceAnim.start();
    }

    /**
     * Setting the field to null afterwards lets tipsAnimation build a new animator once the next
     * image loads.
     */
    private void cancelAnimation() {
        if (mTipDanceAnim != null) {
            mTipDanceAnim.cancel();
        }
        mTipDanceAnim = null;
    }

    /**
     * For a completed item, the start button is hidden when saved coloring progress exists for the
     * image id. An incomplete item keeps the back layer visible and the button invisible.
     */
    private void onImageLoad(Bitmap resource, DailyTitleItem item) {
        ivImage.setImageBitmap(resource);
        if (item.completed) {
            ivImage.setVisibility(View.VISIBLE);
            if (!isAnimatorClaiming) {
                ivImageBack.setVisibility(View.INVISIBLE);
            }
            boolean inCache = false;
            if (item.item.imgEntity != null) {
                inCache = CacheStore.hasSavedProgress(item.item.imgEntity.getId());
            }
            startBtn.setVisibility(inCache ? View.GONE : View.VISIBLE);
        } else {
            ivImageBack.setVisibility(View.VISIBLE);
            startBtn.setVisibility(View.INVISIBLE);
        }

        setupGiftImage(true, item);
    }

    /**
     * The item is stored first so a fade callback from an earlier bind can detect the change. The
     * pulse is cancelled before the loading state is applied, so it is rebuilt only when the new
     * image loads.
     */
    public void bindData(final DailyTitleItem item) {
        dailyTitleBean = item;
        ivImageBack.clearAnimation();
        cancelAnimation();
        timeTipsInfo.setVisibility(View.GONE);

        setupGiftImage(false, item);
        ivImage.setImageDrawable(null);
        isBmpLoaded = false;

        if (item.item != null) {
            // get size
            ImageView.ScaleType scaleType;
            int w, h;
            // Wallpaper images request a 9:16 portrait size, so thumbSize 300 gives 300 by 533
            // after integer division. All other images are square.
            if (TextUtils.equals("wallpaper", item.item.imgEntity.getSizeType())) {
                scaleType = ImageView.ScaleType.CENTER_CROP;
                w = thumbSize;
                h = thumbSize * 16 / 9;
            } else {
                scaleType = ImageView.ScaleType.FIT_XY;
                w = thumbSize;
                h = thumbSize;
            }

            if (item.completed) {
                tvTips.setText(R.string.pbn_daily_come_back);
                timeTipsInfo.setVisibility(View.VISIBLE);

                hideUnClaimedUI();
            }

            ivImage.setVisibility(View.INVISIBLE);
            ivImage.setBackgroundColor(Color.WHITE);
            ivImage.setScaleType(scaleType);

            // get url and file
            String reqId = item.item.imgEntity.getId();
            // Uses the full image URL when no thumbnail is set and the thumbnail URL otherwise,
            // both at the requested size.
            String absUrl = TextUtils.isEmpty(item.item.imgEntity.getThumbnail())
                    ? item.item.imgEntity.buildUrl(w, h) : item.item.imgEntity.buildThumbnailUrl(w, h);
            File f = null;
            // Only completed items look for a locally saved image file.
            if (item.completed) {
                f = CacheFiles.getImageFile(reqId);
            }

            boolean getBmpFromFileCache = false;
            if (f != null && f.exists()) {
                getBmpFromFileCache = true;
            }

            GlideRequestBuilder<Bitmap> builder = ImageLoader.with(ivImage).asBitmap()
                    .priority(Priority.HIGH);

            // The local file is read fresh on each bind, because both Glide's memory cache and its
            // disk cache are bypassed for it.
            if (getBmpFromFileCache) {
                builder = builder.load(f).skipMemoryCache(true)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            } else {
                builder = builder.load(absUrl);
            }

            // The callbacks use the item captured by this bind, not the field, when calling
            // onImageLoad.
            builder.into(new com.bumptech.glide.request.target.CustomViewTarget<ImageView, Bitmap>(ivImage) {

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    isBmpLoaded = false;
                }

                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    isBmpLoaded = true;
                    onImageLoad(resource, item);
                }

                @Override
                protected void onResourceCleared(Drawable placeholder) {
                    isBmpLoaded = false;
                }
            });


        } else {
            // With no item entry no request is made, and ivImage stays empty on white.
            ivImage.setBackgroundColor(Color.WHITE);
            isBmpLoaded = false;
        }
    }

    interface FinishCallback {
        void onFinish();
    }


}
