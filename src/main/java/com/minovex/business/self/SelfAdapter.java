/*
 * Binds each SelfItem to a square card that shows the saved image file through Glide. Whether the
 * work has an info file in CacheStore decides the frame, the image inset and the card corner
 * radius, and the work's status decides the scale type. Clicks go to the onItemClicked hook, which
 * does nothing here. An item flagged selected fires that hook once while it is bound.
 */
package com.minovex.business.self;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.coloringgame.artdesgin.R;
import com.minovex.GlideRequestBuilder;
import com.minovex.ImageLoader;
import com.minovex.common.adapter.BaseBindingAdapter;
import com.minovex.databinding.SquareImageItemBinding;
import com.minovex.business.color.cache.CacheFiles;
import com.minovex.business.color.cache.CacheStore;
import com.minovex.glide.RoundedCornersTransformation;

public class SelfAdapter extends BaseBindingAdapter<SelfItem, SquareImageItemBinding> {

    SelfAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onBindItem(SquareImageItemBinding binding, SelfItem item, int position) {
        binding.cardView.setOnClickListener(v -> {
            onItemClicked(position, item, binding.ivImage);
        });

        // The "_mywork" suffix gives each image a transition name that is unique per work for
        // shared-element transitions.
        ViewCompat.setTransitionName(binding.ivImage, item.imageId + "_mywork");

        final String fileName = item.imageId;
        boolean hasInfo = CacheStore.hasInfoFile(fileName);
        binding.imgFrame.setVisibility(hasInfo ? View.VISIBLE : View.GONE);
        final int defaultCorner = (int) context.getResources().getDimension(R.dimen.s10);
        // With an info file the image is inset by the corner size inside a square card. Without
        // one there is no inset, and the card itself is rounded by that size.
        final int padding = hasInfo ? defaultCorner : 0;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) binding.ivImage.getLayoutParams();
        lp.setMargins(padding, padding, padding, padding);
        binding.cardView.setRadius(hasInfo ? 0 : defaultCorner);
        binding.ivImage.setBackgroundColor(Color.WHITE);
        if (item.work.getWork().getStatus() == 2) {
            binding.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            binding.ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // Memory and disk caches are both bypassed, so each bind decodes the file as it currently
        // is on disk.
        GlideRequestBuilder builder = ImageLoader
                .with(context)
                .load(CacheFiles.getImageFile(fileName))
                .priority(Priority.HIGH)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.ic_img_fail);
        // The transform is skipped when an info file exists, because that card has square corners.
        if (!hasInfo && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // on API 19 and below the corners are rounded by a transformation
            builder = builder.transform(new RoundedCornersTransformation(defaultCorner, 0));
        }
        if (item.selected) {
            // The flag is cleared before the hook runs, so a later rebind of the same item doesn't
            // open it again.
            item.selected = false;
            onItemClicked(position, item, binding.ivImage);
        }
        builder.into(binding.ivImage);
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return R.layout.item_self;
    }

    /**
     * Does nothing by default. SelfFragment overrides it to open the coloring screen.
     */
    protected void onItemClicked(int position, SelfItem item, ImageView ivImage) {

    }
}
