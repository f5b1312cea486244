/*
 * Binds each news entry to a card: the button, title and description texts come from the item, and
 * the image is loaded through ImageLoader while a progress bar covers the load. A click on the
 * card or on its button goes to onItemClicked. That hook is empty here, so a subclass decides what
 * a click does.
 */
package com.minovex.business.news;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.coloringgame.artdesgin.R;
import com.minovex.ImageLoader;
import com.minovex.common.adapter.BaseBindingAdapter;
import com.minovex.databinding.GameCardItemBinding;

public class NewsAdapter extends BaseBindingAdapter<NewsBean, GameCardItemBinding> {
    NewsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onBindItem(GameCardItemBinding binding, NewsBean item, int position) {
        // Both listeners capture this bind's position and item; a later bind of the same view
        // replaces them with the new ones.
        binding.container.setOnClickListener(v -> {
            onItemClicked(position, item);
        });
        binding.tvGetNow.setOnClickListener(v -> {
            onItemClicked(position, item);
        });
        binding.tvGetNow.setText(item.getButtonText());
        binding.tvTitle.setText(item.getTitle());
        binding.tvDes.setText(item.getDescription());

        String url = item.getImageUrl();
        // error() sets the drawable shown on failure. The custom target puts the drawable into
        // ivImage through its super calls and also drives the progress bar.
        ImageLoader.with(context)
                .load(url)
                .error(R.drawable.ic_img_fail)
                .into(new DrawableImageViewTarget(binding.ivImage) {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        // The progress bar is shown here and hidden in the overrides below,
                        // once a drawable is delivered or the load fails.
                        binding.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        // The super call must stay, because DrawableImageViewTarget sets the
                        // drawable on the image view there.
                        super.onResourceReady(drawable, transition);
                        binding.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        binding.progressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected int getLayoutResId(int viewType) {
        // Every view type uses the same item layout; viewType is ignored.
        return R.layout.item_news;
    }

    /**
     * No-op hook. NewsFragment overrides it in an anonymous subclass to open the clicked entry.
     */
    protected void onItemClicked(int position, NewsBean item) {

    }
}
