/*
 * Binds the profile header of the works list: the user name or a login hint, a sync status line, a
 * round avatar on a white circle, and the achievement count. It copies the name, the images and
 * the badge state into a separate small title bar that comes from TitleBarViews. onBindData is the
 * entry point: it attaches the click listeners on the first bind only, then calls updateUI and
 * setAchieveNum with the adapter's data. Each login-related view opens login only while the user
 * id is empty.
 */
package com.minovex.business.self.v2;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.RequestOptions;
import com.coloringgame.artdesgin.R;
import com.minovex.ImageLoader;
import com.minovex.analytics.Analytics;
import com.minovex.business.achieve.AchieveActivity;
import com.minovex.business.self.login.LoginActivity;
import com.minovex.business.setting.SettingActivity;
import com.minovex.cloud.user.UserManager;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.ui.widget.RubikTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SelfTitleHolder2 extends SelfHolder2 {
    TextView tvName;
    TextView loginHint;
    TextView tvTip;
    View containerView;
    TitleBarViews.SmallTitleViews smallTitle;
    View btnBadge;
    RubikTextView achieveNum;
    ImageView ivHeader, ivHeaderBg;
    View ivSetting;
    /**
     * Set once setupEvent has attached the listeners, so rebinding the holder does not attach them
     * again.
     */
    boolean bSetupEvent = false;

    public SelfTitleHolder2(View itemView, TitleBarViews.SmallTitleViews smallTitle) {
        super(itemView);
        this.containerView = itemView;
        this.smallTitle = smallTitle;
        ivHeaderBg = itemView.findViewById(R.id.iv_header_bg);
        ivHeader = itemView.findViewById(R.id.iv_header);
        tvName = itemView.findViewById(R.id.tv_name);
        loginHint = itemView.findViewById(R.id.login_hint);
        tvTip = itemView.findViewById(R.id.tv_sync_tip);
        btnBadge = itemView.findViewById(R.id.btn_badge);
        achieveNum = itemView.findViewById(R.id.achieveNum);
        ivSetting = itemView.findViewById(R.id.iv_setting);

        // With achievements off, both the large and the small badge are hidden, and
        // setAchieveNum(0) clears the count and the dot.
        if (!AchieveManager.isEnabled()) {
            btnBadge.setVisibility(View.GONE);
            smallTitle.badge.setVisibility(View.GONE);
            setAchieveNum(0);
        }

        achieveNum.setTypeface(achieveNum.getTypeface(), Typeface.BOLD);
    }

    public View getContainerView() {
        return containerView;
    }

    /**
     * The listeners capture the fragment from the first call, and later calls return at once, so
     * every click starts activities from that first fragment's activity.
     */
    void setupEvent(Fragment fragment) {
        if (!bSetupEvent) {
            bSetupEvent = true;

            ivSetting.setOnClickListener(v -> {
                Analytics.MyWorkScreenEvents.logSettingClick();
                SettingActivity.start(fragment.getActivity());
            });

            ivHeader.setOnClickListener(v -> {
                // Opens login only for a signed-out user; when a user id is set, the tap does
                // nothing.
                if (TextUtils.isEmpty(UserManager.getUserId())) {
                    Analytics.MyWorkScreenEvents.logLogInClick();
                    LoginActivity.start(fragment.getActivity());
                }
            });

            btnBadge.setOnClickListener(v -> {
                Analytics.MyWorkScreenEvents.logAchClick();
                AchieveActivity.start(fragment.getActivity(), null, "mywork");
            });

            loginHint.setOnClickListener(v -> {
                if (TextUtils.isEmpty(UserManager.getUserId())) {
                    Analytics.MyWorkScreenEvents.logLogInClick();
                    LoginActivity.start(fragment.getActivity());
                }
            });

            smallTitle.header.setOnClickListener(v -> {
                if (TextUtils.isEmpty(UserManager.getUserId())) {
                    Analytics.MyWorkScreenEvents.logLogInClick();
                    LoginActivity.start(fragment.getActivity());
                }
            });

            smallTitle.badge.setOnClickListener(v -> {
                Analytics.MyWorkScreenEvents.logAchClick();
                AchieveActivity.start(fragment.getActivity(), null, "mywork");
            });

            smallTitle.name.setOnClickListener(v -> {
                if (TextUtils.isEmpty(UserManager.getUserId())) {
                    Analytics.MyWorkScreenEvents.logLogInClick();
                    LoginActivity.start(fragment.getActivity());
                }
            });

        }
    }

    public void onBindData(Fragment context, SelfAdapter2.TitleData data) {
        setupEvent(context);
        // Null data only attaches the listeners; a null item leaves the header as it was but still
        // updates the achievement count.
        if (data != null) {
            //noinspection ConstantConditions
            if (data.item != null) {
                updateUI(context, data.item);
            }
            setAchieveNum(data.achieveNumber);
        }
    }

    public void updateUI(Fragment fragment, SelfAdapter2.UserHeadInfo item) {
        String tip = null;
        // notLoggedIn decides between the name with a sync time and the login hint; the hidden
        // view is INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (!item.notLoggedIn) {
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(item.name);
            loginHint.setVisibility(View.INVISIBLE);

            // The stored sync time is multiplied by 1000, so it is treated as seconds: 90 becomes
            // 90000 ms. Zero or a negative value shows the generic sync message instead of a time.
            long last = UserManager.getLastSyncTime() * 1000L;
            if (last > 0) {
                tip = tvName.getResources().getString(R.string
                        .pbn_myworks_last_sync_prefix) + " " + mTimeFormat.format(new Date(last));
            } else {
                tip = tvName.getResources().getString(R.string.pbn_cloud_msg_user_data_sync);
            }

        } else {
            tvName.setVisibility(View.INVISIBLE);
            loginHint.setVisibility(View.VISIBLE);
            tip = tvName.getResources().getString(R.string.pbn_myworks_unlog);
        }

        tvTip.setText(tip);

        // TITLE
        smallTitle.name.setText(item.name);
        // A plain white drawable, cut to a circle, forms the avatar background; onResourceReady
        // puts the same loaded drawable into the small title so both backgrounds match.
        ImageLoader.with(fragment)
                .load(new ColorDrawable(tvName.getResources().getColor(R.color.white)))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(new DrawableImageViewTarget(ivHeaderBg) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        super.onResourceReady(resource, transition);
                        smallTitle.headerBg.setImageDrawable(resource);
                    }
                });

        // A null or empty avatar url falls back to defaultAvatarRes. Both branches are cast to Object so
        // the ternary has one type for the call.
        ImageLoader.with(fragment)
                .load(!TextUtils.isEmpty(item.avatarUrl) ? (Object) item.avatarUrl : (Object) item.defaultAvatarRes)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(new DrawableImageViewTarget(ivHeader) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        super.onResourceReady(resource, transition);
                        // Copies the loaded avatar into the small title bar after the large view
                        // has received it.
                        smallTitle.header.setImageDrawable(resource);
                    }
                });
    }

    /**
     * One formatter is shared by all holders; Locale.US keeps digits and separators the same
     * whatever the device language.
     */
    private static final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    /**
     * For example, 3 shows "3" and the small dot; 0 or a negative count makes the number
     * INVISIBLE, keeping its space, and removes the dot with GONE.
     */
    public void setAchieveNum(int num) {
        if (achieveNum != null) {
            achieveNum.setText("" + num);
            achieveNum.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        if (smallTitle != null && smallTitle.achieveDot != null) {
            smallTitle.achieveDot.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
