/*
 * Shows the rate-us prompt with three choices, rate, not now and close; each dismisses the dialog
 * and then reports to the Listener given at construction. Back press and the close icon both count
 * as close. On KitKat and older it adjusts the card views and loads the logo with rounded corners
 * itself, skipping Glide's memory and disk caches.
 */
package com.minovex.business.rateus;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.coloringgame.artdesgin.R;
import com.minovex.ImageLoader;
import com.minovex.glide.RoundedCornersTransformation;
import com.minovex.ui.dialog.BaseAnimDialog;
import com.minovex.ui.widget.ImageTintTouchListener;

public class RateUsDialog extends BaseAnimDialog {

    private ImageView closeButton;
    private FrameLayout rateButton;
    private TextView notNowButton;
    private Listener listener;
    /**
     * Read by the caller's listener when logging analytics events for this dialog.
     */
    public final String source;

    public RateUsDialog(Context context, Listener listener, String source) {
        super(context, R.style.ColorImgPrepareDialog);
        setCancelable(true);
        // Tapping outside dismisses without any Listener call, since only the button and back
        // handlers notify it.
        setCanceledOnTouchOutside(true);
        this.listener = listener;
        this.source = source;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rateus_3);
        // On API 19 and lower the card reserves shadow space in its padding and does not inset
        // content to clear the corners.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            CardView cardView = findViewById(R.id.cv_root);
            cardView.setUseCompatPadding(true);
            cardView.setPreventCornerOverlap(false);
        }
        // Views must be bound before listeners are attached, since bindListeners reads these
        // fields.
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        notNowButton = findViewById(R.id.tv_not_now);
        rateButton = findViewById(R.id.cv_rateus);
        closeButton = findViewById(R.id.iv_close);
    }

    private void bindListeners() {

        notNowButton.setOnClickListener(this::onNotNowClicked);

        rateButton.setOnClickListener(this::onRateClicked);

        closeButton.setOnClickListener(this::onCloseClicked);
        closeButton.setOnTouchListener(new ImageTintTouchListener(closeButton));

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            ImageView rateLogo = findViewById(R.id.iv_logo);
            rateLogo.setImageDrawable(null);
            // The s10 dimension becomes the corner radius passed to the rounded-corner
            // transformation.
            int radius = rateLogo.getResources().getDimensionPixelSize(R.dimen.s10);
            rateLogo.getResources().getDimensionPixelSize(R.dimen.s4);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rateLogo.getLayoutParams();
            rateLogo.setLayoutParams(params);

            // Caching is skipped in memory and on disk, so each show decodes the logo again with
            // the rounding applied.
            ImageLoader.with(rateLogo)
                    .asBitmap()
                    .load(R.drawable.logo)
                    .transform(new RoundedCornersTransformation(radius, 0))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(rateLogo)
            ;

            // The cast requires the logo's parent to be a CardView; it gets the same padding
            // settings as the root card plus a rounded background.
            CardView card = (CardView) rateLogo.getParent();
            card.setPreventCornerOverlap(false);
            card.setUseCompatPadding(true);
            card.setBackgroundResource(R.drawable.bg_radius_12);
        }
    }

    private void onNotNowClicked(View view) {
        notifyNotNow();
    }

    private void onRateClicked(View view) {
        notifyRate();
    }

    private void onCloseClicked(View view) {
        notifyClose();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        notifyClose();
    }

    // cancel or close
    private void notifyClose() {
        dismiss();
        if (listener != null) {
            listener.onClose();
        }
    }

    private void notifyNotNow() {
        dismiss();
        if (listener != null) {
            listener.onNotNow();
        }
    }

    private void notifyRate() {
        dismiss();
        if (listener != null) {
            listener.onRate();
        }
    }

    /**
     * One method is called per button tap or back press.
     */
    public interface Listener {
        void onClose();

        void onNotNow();

        void onRate();
    }


}
