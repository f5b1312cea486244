/*
 * Looks up the views of the coloring screen from an activity and keeps them in public fields for
 * direct access. create is the only way to build one, since the constructor is private, and it
 * binds all views at once. A field stays null when the current layout has no view with that id.
 * The banner container id depends on whether the device is a tablet.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.coloringgame.artdesgin.R;
import com.minovex.adsdk.adsdk_lib.impl.util.DeviceUtil;
import com.minovex.business.color.tips.TipsView;
import com.minovex.business.color.widget.ColorSelectionView;
import com.minovex.color.fill.FillColorImageView;

/**
 * 绑定所有xml id
 */
public class ColorDrawViewHolder {
    public FillColorImageView colorImageView;
    public RelativeLayout rootLayout;
    public ImageView tempImage;
    public ColorSelectionView colorSelectionView;
    public RelativeLayout imageContainer;
    public ProgressBar loadingProgressBar;
    public ImageView zoomBackButton;
    public ImageView replayButton;
    public ViewGroup bannerContainer;
    public ProgressBar imageProgressBar;
    public LinearLayout colorPanel;
    public RelativeLayout loadingContainer;
    public TipsView tipsView;

    public ImageView moreHintButton;
    public ImageView exitButton;

    /**
     * Private so every instance comes from create and is already bound.
     */
    private ColorDrawViewHolder() {

    }

    /**
     * Must run after the activity's layout is set, otherwise every findViewById returns null.
     */
    private void bindViews(Activity activity) {
        exitButton = activity.findViewById(R.id.btnExit);
        colorImageView = activity.findViewById(R.id.fillColorImageView);
        loadingContainer = activity.findViewById(R.id.loadingContainer);
        colorPanel = activity.findViewById(R.id.colorPanel);
        imageProgressBar = activity.findViewById(R.id.imageProgressBar);
        tipsView = activity.findViewById(R.id.tipsView);
        moreHintButton = activity.findViewById(R.id.btnMoreHint);
        rootLayout = activity.findViewById(R.id.rootLayout);
        tempImage = activity.findViewById(R.id.tempImg);
        colorSelectionView = activity.findViewById(R.id.colorSelectionView);
        imageContainer = activity.findViewById(R.id.containerImage);
        loadingProgressBar = activity.findViewById(R.id.loadingProgressBar);
        zoomBackButton = activity.findViewById(R.id.ivZoomBack);
        // Tablets use the large banner container, other devices the regular one, so callers see
        // one field either way.
        if (DeviceUtil.isTablet(activity)) {
            bannerContainer = activity.findViewById(R.id.large_bannerContainer);
        } else {
            bannerContainer = activity.findViewById(R.id.bannerContainer);
        }
        if ("gp".equals("cn")) {
            bannerContainer.setId(R.id.adBanner);
        }
        replayButton = activity.findViewById(R.id.ivReplay);
    }

    static ColorDrawViewHolder create(Activity activity) {
        ColorDrawViewHolder viewHolder = new ColorDrawViewHolder();
        viewHolder.bindViews(activity);
        return viewHolder;
    }
}
