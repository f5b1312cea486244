/*
 * Shows a bonus picture reward in one of four states and runs the load that moves between them.
 * setBonus stores the image URL and count and calls load, which sets LOADING and then either hands
 * the bonus id to the RetryListener when no URL is stored or loads the picture through the image
 * loader, whose callbacks move the status to SUCCESS or NET_ERROR. setStatus re-renders through
 * refreshViews only when the status changes, and each show method sets the visibilities, texts and
 * button background for its state. Closing logs an analytics event named after the current status,
 * unless the action button closed the dialog.
 */
package com.minovex.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.coloringgame.artdesgin.R;
import com.minovex.analytics.Analytics;
import com.minovex.ImageLoader;
import com.minovex.glide.RoundedCornersTransformation;
import com.minovex.library.base.StringUtils;
import com.minovex.ui.widget.ImageTintTouchListener;

public class BonusClaimDialog extends BaseAnimDialog {
    /**
     * Current state; the two-argument constructor starts it at LOADING, and it picks both the
     * rendered views and the close event name.
     */
    private BonusStatus status;
    private String bonusId;

    private TextView messageText;
    private TextView actionButton;

    private View cardContainer;
    private ImageView imageView;
    private ProgressBar progressBar;
    private TextView countText;
    private View multiBackground;
    private View singleBackground;
    private ColorStateList selectableColor;

    private String imageUrl;
    /**
     * Number of bonus pictures; above 1 the count text and multi background show, otherwise only
     * the single background.
     */
    private int count;
    /**
     * Cleared in dismiss, after which retryLoad closes the dialog instead of calling back.
     */
    private RetryListener retryListener;

    /**
     * Receives the bonus id when load has no image URL, so the caller can request the bonus again.
     */
    public interface RetryListener {
        void retry(String bonusId);
    }

    public enum BonusStatus {
        // load stage
        SUCCESS, CLAIMED, NET_ERROR, LOADING
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_bonus_claim);
        // Touches outside the dialog do not dismiss it, so it closes through the close button or
        // the action button.
        setCanceledOnTouchOutside(false);

        ImageView closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this::onCloseClicked);
        closeButton.setOnTouchListener(new ImageTintTouchListener(closeButton));

        // bindViews ends with refreshViews, so the views show the constructor's status before any
        // load runs.
        bindViews();
        selectableColor = getContext().getResources().getColorStateList(R.color.pink_selectable);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        retryListener = null;
    }

    public BonusClaimDialog(Context context, String bonusId, RetryListener retryListener) {
        this(context, BonusStatus.LOADING, bonusId, retryListener);
    }

    public BonusClaimDialog(Context context, BonusStatus status, String bonusId,
                            RetryListener retryListener) {
        super(context, R.style.ColorImgPrepareDialog);
        // Registered here so any dismiss logs a close event with the status at that moment;
        // onActionClicked removes it before closing.
        setOnDismissListener(this::onDismissed);
        this.status = status;
        this.bonusId = bonusId;
        this.retryListener = retryListener;
    }

    private void onDismissed(DialogInterface dialog) {
        Analytics.BonusPicDialogEvents.logClose(statusEventName());
    }

    /**
     * Maps the status to the close event name, for example NET_ERROR gives "load_failed"; the
     * initial "loading" is the fallback.
     */
    private String statusEventName() {
        String name = "loading";
        switch (status) {
            case SUCCESS:
                name = "load_success";
                break;
            case CLAIMED:
                name = "already_claimed";
                break;
            case LOADING:
                name = "loading";
                break;
            case NET_ERROR:
                name = "load_failed";
                break;
        }
        return name;
    }

    private void bindViews() {
        messageText = findViewById(R.id.tv_text);
        actionButton = findViewById(R.id.tv_action);
        cardContainer = findViewById(R.id.card_container);
        imageView = findViewById(R.id.ivImage);
        progressBar = findViewById(R.id.progressBar);
        countText = findViewById(R.id.tvNum);
        multiBackground = findViewById(R.id.bg_multi);
        singleBackground = findViewById(R.id.bg_single);
        actionButton.setOnClickListener(this::onActionClicked);
        refreshViews();
    }

    /**
     * LOADING ignores the tap, NET_ERROR retries without closing, and CLAIMED or SUCCESS log their
     * click and close the dialog.
     */
    private void onActionClicked(View v) {
        if (status == BonusStatus.LOADING) {
            return;
        }
        if (status == BonusStatus.NET_ERROR) {
            Analytics.BonusPicDialogEvents.logRetryClick(bonusId);
            load();
            return;
        }
        if (status == BonusStatus.CLAIMED) {
            Analytics.BonusPicDialogEvents.logOkClick(bonusId);
        } else if (status == BonusStatus.SUCCESS) {
            Analytics.BonusPicDialogEvents.logClaimClick(bonusId);
        }
        // The action was handled, so no close event is logged
        setOnDismissListener(null);
        dismiss();
    }

    /**
     * LOADING is set first so the progress views show before the request starts.
     */
    public void load() {
        setStatus(BonusStatus.LOADING);
        if (StringUtils.isEmpty(imageUrl)) {
            // Didn't do bonus requesting
            retryLoad();
        } else {
            loadImage();
        }
    }

    /**
     * With no listener, as after dismiss has cleared it, there is nothing to retry with, so the
     * dialog closes.
     */
    private void retryLoad() {
        if (retryListener == null) {
            dismiss();
        } else {
            retryListener.retry(bonusId);
        }
    }

    /**
     * Loads the bitmap with rounded corners whose radius comes from the s10 dimension, caching it
     * on disk.
     */
    private void loadImage() {
        ImageView imgView = imageView;
        int radius = imgView.getResources().getDimensionPixelSize(R.dimen.s10);
        ImageLoader.with(getContext())
                .asBitmap()
                .load(imageUrl)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .error(R.drawable.ic_img_fail)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                                boolean isFirstResource) {
                        // Both this listener and the target's onLoadFailed set NET_ERROR; the
                        // second call does nothing because setStatus skips an unchanged status.
                        // Returning false lets the target still show the error drawable.
                        setStatus(BonusStatus.NET_ERROR);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets the target below receive and show the bitmap.
                        return false;
                    }
                })
                .transform(new RoundedCornersTransformation(radius, 0))
                .into(new BitmapImageViewTarget(imgView) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // FIT_XY is set before the bitmap is applied; the error drawable instead
                        // uses CENTER.
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        super.onResourceReady(resource, transition);
                        progressBar.setVisibility(View.GONE);
                        // Switching to SUCCESS runs showClaimable, which turns the claim button
                        // pink.
                        setStatus(BonusStatus.SUCCESS);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        super.onLoadFailed(errorDrawable);
                        progressBar.setVisibility(View.GONE);
                        setStatus(BonusStatus.NET_ERROR);
                    }
                });
    }


    /**
     * An unchanged status returns without re-rendering; a dialog built as LOADING therefore skips
     * the refresh when load sets LOADING again.
     */
    public void setStatus(BonusStatus status) {
        if (this.status == status) {
            return;
        }
        this.status = status;
        refreshViews();
    }


    private void refreshViews() {
        switch (status) {
            case SUCCESS:
                showClaimable();
                break;
            case CLAIMED:
                showClaimed();
                break;
            case LOADING:
                showLoading();
                break;
            case NET_ERROR:
                showError();
                break;
            default:
                break;
        }
    }

    /**
     * For count 3 the text "3" and the multi background show and the single background hides; for
     * count 0 or 1 only the single background shows.
     */
    private void showClaimable() {
        cardContainer.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        countText.setText(String.valueOf(count));
        countText.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        multiBackground.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        singleBackground.setVisibility(count > 1 ? View.GONE : View.VISIBLE);
        actionButton.setText(getContext().getString(R.string.pbn_common_btn_claim));
        actionButton.setBackgroundResource(R.drawable.bg_btn_pink);
    }

    /**
     * Replaces the card with the claimed message; the button label becomes OK, which
     * onActionClicked logs and closes on.
     */
    private void showClaimed() {
        cardContainer.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        countText.setVisibility(View.GONE);
        multiBackground.setVisibility(View.GONE);
        singleBackground.setVisibility(View.GONE);
        messageText.setText(getContext().getString(R.string.pbn_bonus_claimed));
        actionButton.setText(getContext().getString(R.string.pbn_common_btn_ok));
        actionButton.setBackgroundResource(R.drawable.bg_btn_pink);
    }

    /**
     * Keeps the card with a progress bar and a gray claim button, which onActionClicked ignores
     * while the status is LOADING.
     */
    private void showLoading() {
        cardContainer.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        countText.setText(String.valueOf(count));
        countText.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        multiBackground.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        singleBackground.setVisibility(count <= 1 ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        actionButton.setText(getContext().getString(R.string.pbn_common_btn_claim));
        actionButton.setBackgroundResource(R.drawable.bg_radius_gray);
    }

    /**
     * Replaces the card with the network error message; the try-again label matches
     * onActionClicked calling load for NET_ERROR.
     */
    private void showError() {
        cardContainer.setVisibility(View.GONE);
        messageText.setVisibility(View.VISIBLE);
        countText.setVisibility(View.GONE);
        multiBackground.setVisibility(View.GONE);
        singleBackground.setVisibility(View.GONE);
        messageText.setText(getContext().getString(R.string.pbn_err_msg_network));
        actionButton.setText(getContext().getString(R.string.pbn_common_btn_try_again));
        actionButton.setBackgroundResource(R.drawable.bg_btn_pink);
    }

    /**
     * Window attributes are set after super.show; with the decor padding removed, MATCH_PARENT
     * spans the full width. Each call logs a show event.
     */
    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams param = window.getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        param.gravity = Gravity.CENTER;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(param);
        Analytics.BonusPicDialogEvents.logShowFrom(bonusId);
    }

    /**
     * load touches views bound in onCreate, so this expects the dialog to have been created.
     */
    public void setBonus(String url, int count) {
        this.imageUrl = url;
        this.count = count;
        load();
    }
}
