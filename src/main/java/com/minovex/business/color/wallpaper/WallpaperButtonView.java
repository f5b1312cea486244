/*
 * Button that inflates a wallpaper layout from a ViewStub when performClick runs, then attaches a
 * click listener and a tint-on-touch listener to the inflated container.
 */
package com.minovex.business.color.wallpaper;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.minovex.common.widget.ClickActionHost;
import com.minovex.ui.widget.ImageTintTouchListener;

public class WallpaperButtonView implements ClickActionHost {

    private final Activity activity;
    private final ViewStub stub;
    private final View anchorView;

    private View container;
    private ImageView wallpaperImage;
    public WallpaperButtonView(Activity activity, View anchorView, ViewStub stub) {
        this.activity = activity;
        this.stub = stub;
        this.anchorView = anchorView;
    }

    @Override
    public void performClick() {
        // Must run once before setActionClickListener, which otherwise finds container null; a
        // second run fails because a ViewStub can inflate only once.
        stub.setLayoutResource(R.layout.layout_finish_bottom_wallpaper);
        container = stub.inflate();
        wallpaperImage = container.findViewById(R.id.ivWallpaper);
    }

    @Override
    public void setActionClickListener(View.OnClickListener listener) {
        container.setOnClickListener(listener);
        container.setOnTouchListener(new ImageTintTouchListener(wallpaperImage));
    }
}
