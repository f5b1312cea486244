/*
 * Caches the child views of one banner page and holds per-page flags set by the image loader.
 */
package com.minovex.business.library.banner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.youth.banner.loader.ViewHolder;

public class BannerViewHolder extends ViewHolder {
    public final View root;
    public final ImageView image;
    public final TextView title;
    public final TextView subtitle;
    public final View button;
    public final View space;
    public final ProgressBar loading;
    public final ViewGroup cardContainer;
    public final ViewGroup layoutContainer;
    /**
     * Starts true, and the loader sets it false while an image is pending or has failed.
     */
    private boolean imageReady = true;
    /**
     * The loader stores the model it loaded here: a drawable id, a thumbnail file or a URL.
     */
    private Object tag;
    private boolean daily;

    BannerViewHolder(View root) {
        this.root = root;
        image = root.findViewById(R.id.view_image);
        title = root.findViewById(R.id.view_text);
        subtitle = root.findViewById(R.id.view_sub_text);
        button = root.findViewById(R.id.view_btn);
        space = root.findViewById(R.id.space);
        loading = root.findViewById(R.id.pb_loading);
        cardContainer = root.findViewById(R.id.container_cv);
        layoutContainer = root.findViewById(R.id.container_l);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setImageReady(boolean imageReady) {
        this.imageReady = imageReady;
    }

    public void setDaily(boolean daily) {
        this.daily = daily;
    }

    @Override
    public View getView() {
        return root;
    }

    /**
     * Shows or hides both containers together. GONE also removes them from the layout, which the
     * TikTok page relies on.
     */
    public void setContainerVisible(boolean show) {
        if (show) {
            layoutContainer.setVisibility(View.VISIBLE);
            cardContainer.setVisibility(View.VISIBLE);
        } else {
            cardContainer.setVisibility(View.GONE);
            layoutContainer.setVisibility(View.GONE);
        }
    }
}
