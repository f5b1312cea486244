/*
 * Shows the daily title card: a thumbnail, a blurred back copy used for a reveal, countdown and
 * tip texts, two gift icons and a loading spinner. bindData stores the item and sets the layout
 * from its isExpanded and completed flags, loading a blurred bitmap until completed and a plain
 * one afterwards, and records success in isBmpLoaded. setupGiftImage chooses which gift view or
 * the spinner shows. animShowImg later loads the sharp image and uncovers it by shrinking a
 * circular reveal over the blurred back view. setRemainTime and animShowImg read the item stored
 * by bindData, and animShowImg also needs that item's image to be set.
 */
package com.minovex.business.daily.v2_a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.coloringgame.artdesgin.R;
import com.minovex.ImageLoader;
import com.minovex.business.daily.DampedCosineInterpolator;
import com.minovex.business.daily.v2.AbsDailyHolder;
import com.minovex.business.daily.v2.BlurTransformation;
import com.minovex.business.daily.v2.DailyTitleItem;

public class DailyTitleHolder_a extends AbsDailyHolder {

	/**
	 * Blur radius used by both blurred loads.
	 */
	private static final int BLUR_RADIUS = 25;
	ImageView ivImage, ivImageBack;
	TextView tvTips;
	ImageView ivGifLarge, ivGiftSmall;
	TextView tvTime;
	ProgressBar pbLoading;
	int thumbSize;
	Animation animOvershoot;
	private DailyTitleItem dailyTitleBean;
	/**
	 * True only after a load has delivered a bitmap; reset on failure, on clear and at every bind.
	 */
	private boolean isBmpLoaded;
	/**
	 * Ensures the bounce is attached to the small gift at most once for the holder's lifetime.
	 */
	private boolean isSmallGiftAnimShowed;

	/**
	 * 为 true 时不设置礼物图
	 */
	public boolean ignoreGiftImage;

	public DailyTitleHolder_a(View itemView, int thumbSize) {
		super(itemView);
		ivImage = itemView.findViewById(R.id.ivImage);
		tvTips = itemView.findViewById(R.id.tvTips);
		ivGifLarge = itemView.findViewById(R.id.ivGiftLarge);
		ivGiftSmall = itemView.findViewById(R.id.ivGiftSmall);
		tvTime = itemView.findViewById(R.id.tvTime);
		pbLoading = itemView.findViewById(R.id.pbLoading);
		ivImageBack = itemView.findViewById(R.id.ivImageHide);
		this.thumbSize = thumbSize;
		animOvershoot = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.anim_bounce);
		// Same interpolator swap as the adapter's, but with different parameters.
		animOvershoot.setInterpolator(new DampedCosineInterpolator(0.3, 30));
	}

	public boolean isBmpLoaded() {
		return isBmpLoaded;
	}

	/**
	 * Fades the large gift from opaque to transparent over 1000 ms at a linear rate.
	 */
	public void animHideLargeGift() {
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(1000);
		anim.setInterpolator(new LinearInterpolator());
		ivGifLarge.startAnimation(anim);
	}

	/**
	 * Sets the gift image, makes the view visible and fades it in over 800 ms.
	 */
	public void animShowSmallGift() {
		ivGiftSmall.setImageResource(R.drawable.img_gift);
		ivGiftSmall.setVisibility(View.VISIBLE);
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(800);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Sets an explicit final alpha of 1 once the fade ends.
				ivGiftSmall.setAlpha(1f);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		anim.setInterpolator(new LinearInterpolator());
		ivGiftSmall.startAnimation(anim);
	}

	public void animShowImg() {
		// Picks the raw URL when a resolved pattern is present, otherwise the normal one, both at
		// thumbSize.
		String url = (!TextUtils.isEmpty(dailyTitleBean.item.imgEntity.getUrlPatternResolved())) ?
				dailyTitleBean.item.imgEntity.buildRawUrl(thumbSize) :
				dailyTitleBean.item.imgEntity.buildUrl(thumbSize);

		// The back view is made opaque and visible so it hides the sharp image while that image
		// loads behind it.
		ivImageBack.setVisibility(View.VISIBLE);
		ivImageBack.setAlpha(1f);
		ivImageBack.setBackgroundColor(Color.WHITE);
		ivImage.setBackgroundColor(Color.WHITE);
		ImageLoader.with(itemView.getContext()).load(url).priority(Priority.IMMEDIATE).into(ivImage);
		ImageLoader.with(itemView.getContext()).load(url).priority(Priority.IMMEDIATE)
				.transform(new BlurTransformation(itemView.getContext(), BLUR_RADIUS)).into(ivImageBack);

		// The reveal centre is (w/2, w/2) and its radius shrinks from 1.5 w to 0. For w = 540 that
		// is a centre of (270, 270) and a start radius of 810, larger than the 382 px to a corner,
		// so the view starts fully covered.
		int w = ivImage.getWidth();
		Animator anim;
		// Circular reveal needs Lollipop or later; older devices fade the back view out instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			anim = ViewAnimationUtils.createCircularReveal(ivImageBack, w / 2, w / 2, w * 1.5f, 0);
		} else {
			anim = ObjectAnimator.ofFloat(ivImageBack, View.ALPHA, 1, 0);
		}
		anim.setDuration(1000);
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// When the reveal ends, the back view is hidden and its drawable released, and the
				// large gift is hidden too.
				ivImageBack.setVisibility(View.INVISIBLE);
				ivImageBack.setImageDrawable(null);
				ivGifLarge.setVisibility(View.INVISIBLE);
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

	/**
	 * Shows the time left until 23:59:59 as zero-padded HH:MM:SS; a time of 14:05:30 becomes
	 * 09:54:29. Skipped when no item is bound or the item is expanded or completed.
	 */
	public void setRemainTime(int todayHour, int todayMinute, int todaySecond) {
		if (dailyTitleBean == null) {
			return;
		}
		if (dailyTitleBean.isExpanded || dailyTitleBean.completed) {
			return;
		}
		todayHour = 23 - todayHour;
		todayMinute = 59 - todayMinute;
		todaySecond = 59 - todaySecond;
		StringBuilder sb = new StringBuilder();
		if (todayHour < 10) {
			sb.append(0);
		}
		sb.append(todayHour);
		sb.append(":");
		if (todayMinute < 10) {
			sb.append(0);
		}
		sb.append(todayMinute);
		sb.append(":");
		if (todaySecond < 10) {
			sb.append(0);
		}
		sb.append(todaySecond);
		tvTime.setText(sb);
	}

	/**
	 * showSmall chooses which view plays the shown role: true shows ivGiftSmall, false swaps the
	 * roles so ivGifLarge is shown. The other view is emptied and hidden, and the spinner is
	 * hidden. When checked, the shown view gets the gift image; when unchecked and showSmall is
	 * false, the spinner replaces it; when unchecked and showSmall is true, the shown view keeps
	 * its current drawable.
	 */
	private void setupGiftImage(boolean showSmall, boolean checked) {
		if (ignoreGiftImage) {
			return;
		}
		ImageView smallImg, largeImg;
		if (showSmall) {
			smallImg = ivGiftSmall;
			largeImg = ivGifLarge;
		} else {
			smallImg = ivGifLarge;
			largeImg = ivGiftSmall;
		}
		// 清除动画
		smallImg.clearAnimation();
		largeImg.clearAnimation();
		// 显示礼物图 or loading
		largeImg.setImageDrawable(null);
		largeImg.setVisibility(View.INVISIBLE);
		smallImg.setVisibility(View.VISIBLE);
		pbLoading.setVisibility(View.GONE);
		if (checked) {
			smallImg.setImageResource(R.drawable.img_gift);
		} else if (!showSmall) {
			pbLoading.setVisibility(View.VISIBLE);
			smallImg.setVisibility(View.GONE);
		}
	}

	public void bindData(DailyTitleItem bean) {
		dailyTitleBean = bean;
		if (bean.isExpanded) { // checked
			tvTime.setVisibility(View.INVISIBLE);
			tvTips.setVisibility(View.INVISIBLE);
			setupGiftImage(false, true);
		} else {
			tvTime.setVisibility(View.VISIBLE);
			// Emptied until the next setRemainTime call fills it.
			tvTime.setText("");
			tvTips.setVisibility(View.VISIBLE);
			tvTips.setText(R.string.pbn_daily_come_back);
			setupGiftImage(true, true);
		}
		// Clears the previous image and flag first, because bindData may run again on the same
		// holder.
		ivImage.setImageDrawable(null);
		isBmpLoaded = false;
		if (bean.item != null) {
			ivImage.setBackgroundColor(Color.WHITE);
			ImageView.ScaleType scaleType;
			int w, h;
			// Wallpaper images are 9:16 and centre-cropped (thumbSize 540 gives 540 x 960); all
			// others are square and stretched to fit.
			if (TextUtils.equals("wallpaper", bean.item.imgEntity.getSizeType())) {
				scaleType = ImageView.ScaleType.CENTER_CROP;
				w = thumbSize;
				h = thumbSize * 16 / 9;
			} else {
				scaleType = ImageView.ScaleType.FIT_XY;
				w = thumbSize;
				h = thumbSize;
			}
			ivImage.setScaleType(scaleType);
			String url = (!TextUtils.isEmpty(bean.item.imgEntity.getUrlPatternResolved())) ?
					bean.item.imgEntity.buildRawUrl(w, h) : bean.item.imgEntity.buildUrl(w, h);
			if (!bean.completed) {
				final boolean expanded = bean.isExpanded;
				if (expanded) {
					// Expanded but not completed: the spinner shows while the blurred image loads,
					// and onResourceReady replaces it with the gift.
					setupGiftImage(false, false);
				}
				ImageLoader.with(ivImage).asBitmap().load(url).transform(new BlurTransformation(ivImage.getContext(), BLUR_RADIUS)).into
						(new CustomViewTarget<ImageView, Bitmap>(ivImage) {
					@Override
					public void onLoadFailed(Drawable errorDrawable) {
						isBmpLoaded = false;
					}

					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap>
							transition) {
						ivImage.setImageBitmap(resource);
						isBmpLoaded = true;
						if (expanded) {
							setupGiftImage(false, true);
						} else {
							// The first successful load in the non-expanded state attaches the
							// bounce to the small gift; later loads skip it.
							if (!isSmallGiftAnimShowed) {
								isSmallGiftAnimShowed = true;
								ivGiftSmall.setAnimation(animOvershoot);
							}
						}
					}

					@Override
					protected void onResourceCleared(Drawable placeholder) {
						isBmpLoaded = false;
					}
				});
			} else { // 已完成
				// Completed items load the plain image without blur and leave the gift views
				// untouched.
				ImageLoader.with(ivImage).asBitmap().load(url).into(new CustomViewTarget<ImageView, Bitmap>(ivImage) {
					@Override
					public void onLoadFailed(Drawable errorDrawable) {
						isBmpLoaded = false;
					}

					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						ivImage.setImageBitmap(resource);
						isBmpLoaded = true;
					}

					@Override
					protected void onResourceCleared(Drawable placeholder) {
						isBmpLoaded = false;
					}
				});
			}

		} else {
			// With no image, the thumbnail stays empty on a white background.
			ivImage.setBackgroundColor(Color.WHITE);
			isBmpLoaded = false;
		}
	}

}
