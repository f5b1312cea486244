/*
 * Wraps a Banner carousel in a frame whose height follows the screen width, with a placeholder
 * image shown until data is first bound. setup binds the list and starts the carousel only once.
 * Play, stop and release are forwarded to the carousel.
 */
package com.minovex.business.library.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.minovex.library.base.ScreenUtils;
import com.minovex.library.base.ViewUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

public class LibraryBanner extends FrameLayout {

    private Banner banner;
    private ImageView placeHolder;
    /**
     * Set after the first successful setup, so later calls cannot rebind the images.
     */
    private boolean bound;

    public LibraryBanner(Context context) {
        super(context);
        init(context);
    }

    public LibraryBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LibraryBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void update(Object data) {
        banner.update(data);
    }

    /**
     * Inflating with attachToRoot false still gives the view FrameLayout layout params from the
     * XML. Those params are changed after addView and then applied again.
     */
    private void init(Context context) {
        double screenWidth = ScreenUtils.getScreenWidth(getContext());
        ViewGroup view = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.layout_library_banner_inside, this, false);

        addView(view);
        banner = ViewUtils.findView(view, R.id.banner);
        banner.setIndicatorGravity(6);
        // Each page stays on screen for 3000 ms before the carousel moves on.
        banner.setDelayTime(3000);

        placeHolder = ViewUtils.findView(view, R.id.bannerPlaceHolder);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // banner height is 30% of the screen width
        params.height = (int) (screenWidth * 0.3);

        // For example, a 1080 px wide screen gives a banner height of 324 px.
        view.setLayoutParams(params);
    }

    public void startAutoPlay() {
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    public void stopAutoPlay() {
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    public void release() {
        if (banner != null) {
            banner.releaseBanner();
        }
    }

    /**
     * The image loader is replaced on every call, but the listener and images are only set the
     * first time, and only when the list is non-null. A null list leaves the placeholder visible.
     * INVISIBLE hides the placeholder but keeps its space in the layout.
     */
    public void setup(BannerList bannerList, ImageLoaderInterface glideImageLoader, OnBannerListener listener) {
        banner.setImageLoader(glideImageLoader);
        if (bannerList != null && !bound) {
            banner.setOnBannerListener(listener);
            banner.setImages(bannerList.getItems());
            banner.start();
            placeHolder.setVisibility(INVISIBLE);
            bound = true;
        }
    }

}
