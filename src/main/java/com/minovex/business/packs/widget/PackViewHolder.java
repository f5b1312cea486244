/*
 * Holds the child views of one pack cell and fills them from a PackBindInfo. bind picks a
 * thumbnail source and starts an ImageLoader request whose listener hides the spinner, reports to
 * an optional CompletionCounter and, on success, schedules a PicAnalyzer show for the item id; it
 * then sets the lock or video overlays. The id kept in imageKey ties bind to cancelLoad and
 * unbind, which cancel that scheduled show. unbind also clears the image request, and loadedSource
 * records the object handed to the loader.
 */
package com.minovex.business.packs.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.coloringgame.artdesgin.R;
import com.minovex.ImageLoader;
import com.minovex.analytics.PicAnalyzer;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.packs.CompletionCounter;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.jigsaw.PackSlot;
import com.minovex.glide.ImageModel;

import java.io.File;

public class PackViewHolder {
    public FrameLayout root;
    public BorderImageView imageView;
    public View hiderView;
    public View lockView;
    public TextView tipText;
    public View videoView;
    public ProgressBar progressBar;

    private final int borderWidth;
    private final int borderColor;
    /**
     * Item id of the last bind; unbind resets it to null, and cancelLoad then skips the analyzer
     * call.
     */
    private String imageKey;

    public Object loadedSource;

    public PackViewHolder(View view) {
        root = (FrameLayout) view;
        imageView = view.findViewById(R.id.iv_image);
        hiderView = view.findViewById(R.id.v_hider);
        lockView = view.findViewById(R.id.v_lock);
        tipText = view.findViewById(R.id.tv_tip);
        videoView = view.findViewById(R.id.v_video);
        progressBar = view.findViewById(R.id.progress);
        borderColor = Color.parseColor("#8100BF");
        borderWidth = view.getResources().getDimensionPixelSize(R.dimen.s1);
    }

    /**
     * Passing width 0 makes BorderImageView skip the stroke; invalidate forces a redraw so the
     * change shows at once.
     */
    public void setBorderVisible(boolean visible) {
        if (visible) {
            imageView.setBorder(borderColor, borderWidth);
        } else {
            imageView.setBorder(0, 0);
        }
        imageView.invalidate();
    }

    public void cancelLoad() {
        if (imageKey != null) {
            PicAnalyzer.getInstance().cancelShow(imageKey);
        }
    }

    public void bind(PackBindInfo info, CompletionCounter counter) {
        final String key = info.item.getProxy().getId();
        imageKey = key;
        String url = null;
        MyWorkEntity entity = info.item.getEntity();
        // Both callbacks return false so the loader still applies its own result to the target,
        // and each calls arrive once, so a counter sees one arrival per finished load whether it
        // failed or succeeded.
        final RequestListener glideListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(R.drawable.ic_img_fail);
                progressBar.setVisibility(View.GONE);
                if (counter != null){
                    counter.arrive();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                progressBar.setVisibility(View.GONE);
                if (counter != null){
                    counter.arrive();
                }
                // Only a successful load schedules a show for this id; cancelLoad and unbind
                // cancel it by the same key.
                PicAnalyzer.getInstance().scheduleShow(key);
                return false;
            }
        };


        progressBar.setVisibility(View.VISIBLE);
        if (entity != null) {
            // For items with a work entity, a local thumb file wins over any remote url, and it is
            // loaded with disk and memory caching off so the file's current content is read rather
            // than a cached copy.
            File file = CacheFiles.getThumbFile(key);
            if (file.exists()) {
                ImageLoader.with(root).load(file).diskCacheStrategy(DiskCacheStrategy.NONE).listener(glideListener).skipMemoryCache(true).into(imageView);
                loadedSource = file;
            } else {
                // Without a local file the entity's stored thumb path is used, falling back to the
                // 512 px url built from the proxy when that path is null.
                url = entity.getThumbPath();
                if (url == null) {
                    url = info.item.getProxy().buildUrl(512);
                }
                // Only progress and max progress both equal to 2 take the ImageModel route with
                // fill decoding at 512x512; any other pair loads the url directly.
                if (entity.getProgress() == 2 && entity.getMaxProgress() == 2) {
                    // load through an image model with a fixed 512x512 size
                    ImageModel model = new ImageModel();
                    model.needsFillDecode = true;
                    model.cacheFile = null;
                    model.size = new int[]{512, 512};
                    model.url = url;
                    ImageLoader.with(root).load(model)
                            .listener(glideListener).into(imageView);
                    loadedSource = model;
                } else {
                    ImageLoader.with(root).load(url)
                            .listener(glideListener).into(imageView);
                    loadedSource = url;
                }
            }
        } else {
            // Items without a work entity load the 512 px url built from the proxy.
            url = info.item.getProxy().buildUrl(512);
            ImageLoader.with(root).load(url)
                    .listener(glideListener).into(imageView);
            loadedSource = url;
        }

        // Locked cells show the hider, the lock icon and a tip formatted with the item's unlock
        // count, and hide the video view.
        if (info.locked) {
            hiderView.setVisibility(View.VISIBLE);
            lockView.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            int unlockCount = info.item.getUnlockCount();
            tipText.setText(root.getResources()
                    .getString(R.string.pbn_jigsaw_paint_to_unlock, unlockCount));
        } else {
            hiderView.setVisibility(View.GONE);
            lockView.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            // In unlocked cells the video view shows only when the item has no work entity and its
            // proxy reports it is not accessible.
            if (entity == null && !info.item.getProxy().isAccessible()) {
                videoView.setVisibility(View.VISIBLE);
            } else {
                videoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clearing the request before the holder is reused keeps a late result out of the image view;
     * the show cancel matches cancelLoad but also drops the key.
     */
    public void unbind() {
        loadedSource = null;
        ImageLoader.with(root).clear(imageView);
        if (imageKey != null) {
            PicAnalyzer.getInstance().cancelShow(imageKey);
            imageKey = null;
        }
    }

    public static class PackBindInfo {
        public PackSlot item;
        public boolean highlighted;
        public boolean locked;

        public PackBindInfo(PackSlot item, boolean locked) {
            this.item = item;
            this.locked = locked;
        }
    }
}
