/*
 * Binds each banner page for the carousel. TikTok pages are blanked and only logged. Facebook and
 * gift pages show fixed drawables. Other pages load either a cached thumbnail file or a remote
 * image. Load results are written back to the holder, and for local files also to the bean, so a
 * later bind knows whether the image failed.
 */
package com.minovex.business.library.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.analytics.Analytics;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.daily.DailyClaimManager;
import com.minovex.glide.RoundedCornersTransformation;
import com.debug.log.Logger;
import com.youth.banner.loader.ImageLoaderInterface;

import java.io.File;

public class LibraryBannerGlideImageLoader implements ImageLoaderInterface<BannerViewHolder> {
    private final Fragment fragment;
    /**
     * Ensures the TikTok show event is logged once per loader instance, not once per bind.
     */
    private boolean tiktokLoadFlag;

    public LibraryBannerGlideImageLoader(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The carousel passes each list item as path, so every item must be a LibraryBannerBean or the
     * cast throws.
     */
    @Override
    public void displayImage(int position, Context context, Object path, BannerViewHolder holder) {
        if (App.getInstance().getTypeface() != null) {
            holder.title.setTypeface(App.getInstance().getTypeface());
        }

        LibraryBannerBean bean = (LibraryBannerBean) path;
        holder.setDaily(bean.isDaily());
        // Clears the image, and background resource 0 removes the background, so no content from
        // an earlier bind stays on this page.
        if (bean.type.equals(LibraryBannerBean.BannerType.TIKTOK)) {
            holder.setContainerVisible(false);
            holder.image.setImageDrawable(null);
            holder.root.setBackgroundResource(0);

            if (!tiktokLoadFlag) {
                tiktokLoadFlag = true;
                Analytics.LibraryScreenEvents.logTiktokBannerShow();
            }

            return;
        } else {
            // Shows the containers again in case this holder was hidden by the TikTok branch on an
            // earlier bind.
            holder.setContainerVisible(true);
        }

        holder.root.setBackgroundResource(bean.backgroundRes);
        holder.title.setText(bean.title);
        holder.subtitle.setText(bean.subtitle);

        // Only the remote-image branch below checks the activity. Facebook and gift pages bind
        // without it.
        Activity activity = fragment.getActivity();
        if (bean.isFacebook()) {
            holder.loading.setVisibility(View.GONE);
            holder.button.setVisibility(View.VISIBLE);
            holder.setTag(Integer.valueOf(R.drawable.banner_facebook));

            // Same rounded-corner radius as the other branches. The placeholder is the same
            // drawable, so the image appears at once, and caching is skipped for this bundled
            // resource.
            int radius = holder.root.getResources().getDimensionPixelSize(R.dimen.s10);
            ImageLoader.with(App.getInstance()).asBitmap()
                    .load(Integer.valueOf(R.drawable.banner_facebook))
                    .skipMemoryCache(true)
                    .transform(new RoundedCornersTransformation(radius, 0))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.banner_facebook)
                    .error(R.drawable.ic_img_fail).into(holder.image);

            // Local resources are ready at once, so the holder is marked ready before Glide
            // finishes.
            holder.setImageReady(true);
            return;
        }
        if (bean.isGift()) {
            holder.loading.setVisibility(View.GONE);
            holder.button.setVisibility(View.GONE);
            // The gift page hides the spacer as well, unlike the Facebook page.
            holder.space.setVisibility(View.GONE);
            holder.setTag(Integer.valueOf(R.drawable.banner_gift));

            int radius = holder.root.getResources().getDimensionPixelSize(R.dimen.s10);
            ImageLoader.with(App.getInstance()).asBitmap()
                    .load(Integer.valueOf(R.drawable.banner_gift))
                    .skipMemoryCache(true)
                    .transform(new RoundedCornersTransformation(radius, 0))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.banner_gift)
                    .error(R.drawable.ic_img_fail).into(holder.image);

            holder.setImageReady(true);
            // Recomputed on every bind, so the subtitle switches once today's claim is made.
            holder.subtitle.setText(DailyClaimManager.isClaimedToday() ? R.string.pbn_main_banner_title_gitf_claimed :
                    R.string.pbn_main_banner_title_gitf_txt);
            return;
        }
        holder.button.setVisibility(View.GONE);

        // When the activity is finishing or gone, no image is loaded and only a debug line is
        // logged.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

            // The name comes from the group, for example group "art" gives "art_banner".
            ViewCompat.setTransitionName(holder.image, bean.group + "_banner");

            // Three states: an earlier failure shows the failure icon with no retry, a missing
            // image shows the spinner over a cleared view, and otherwise the load starts.
            if (bean.loadFailed) {
                holder.loading.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.ic_img_fail);
                holder.setImageReady(false);
            } else if (bean.image == null) {
                holder.loading.setVisibility(View.VISIBLE);
                holder.image.setImageBitmap(null);
                holder.setImageReady(false);
            } else {
                holder.loading.setVisibility(View.VISIBLE);
                File thumbFile = CacheFiles.getThumbFile(bean.image.getId());
                int radius = holder.root.getResources().getDimensionPixelSize(R.dimen.s10);
                // 从离线资源获取图片
                if (thumbFile.exists()) {
                    holder.setTag(thumbFile);
                    ImageLoader.with(App.getInstance()).asBitmap()
                            .load(thumbFile)
                            .skipMemoryCache(true)
                            .transform(new RoundedCornersTransformation(radius, 0))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(R.drawable.ic_img_fail).listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                                    boolean isFirstResource) {

                            holder.setImageReady(false);
                            holder.loading.setVisibility(View.GONE);
                            // Written to the bean so later binds go straight to the failure icon
                            // without retrying.
                            bean.loadFailed = true;
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            holder.setImageReady(true);
                            holder.loading.setVisibility(View.GONE);
                            bean.loadFailed = false;

                            return false;
                        }
                    }).into(holder.image);
                } else { // 没有离线资源，从服务器获取图片
                    // Prefers the 512 thumbnail URL and falls back to the full URL at 512. Disk
                    // caching is ALL because this image comes over the network.
                    String imgUrl;
                    if (!TextUtils.isEmpty(bean.image.getThumbnailUrl())) {
                        imgUrl = bean.image.buildThumbnailUrl(512);
                    } else {
                        imgUrl = bean.image.buildUrl(512);
                    }
                    holder.setTag(imgUrl);

                    ImageLoader.with(App.getInstance()).asBitmap()
                            .load(imgUrl)
                            .transform(new RoundedCornersTransformation(radius, 0))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.ic_img_fail).listener(new RequestListener<Bitmap>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                                    boolean isFirstResource) {
                            // Unlike the file branch, a failure here does not set bean.loadFailed,
                            // so the next bind tries the load again.
                            holder.setImageReady(false);
                            holder.loading.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            holder.setImageReady(true);
                            holder.loading.setVisibility(View.GONE);
                            return false;
                        }
                    }).error(R.drawable.ic_img_fail).into(holder.image);
                }
            }
        } else {
            Logger.d("LibraryBannerGlideImageLoader", "invoke displayImage bad status");
        }
    }

    /**
     * Inflates without attaching, and the carousel adds the view itself.
     */
    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, Context context) {
        View inflate = LayoutInflater.from(context)
                .inflate(R.layout.item_library_banner, parent, false);

        return new BannerViewHolder(inflate);
    }
}
