/*
 * Builds the settings screen. It has rows for the privacy policy, rating, feedback and terms, and
 * switches for vibration, sounds and a hidden setting, all stored through SettingsPrefs. It also
 * shows a logout button for a signed-in user and the version text. The link rows share one
 * timestamp and drop taps that come too soon after any earlier accepted tap. initOnlineDebug hides
 * the debug rows when the screen is created, and onDestroy clears pending handler work and cancels
 * the rating helper.
 */
package com.minovex.business.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;

import com.coloringgame.artdesgin.R;
import com.minovex.App;
import com.minovex.abtest.ABTestConfigManager;
import com.minovex.abtest.ABTestScheme;
import com.minovex.analytics.Analytics;
import com.minovex.business.color.sound.FeedbackPlayer;
import com.minovex.business.gdpr.GdprHelper;
import com.minovex.business.rateus.RateUsHelper;
import com.minovex.business.self.login.LoginSignOut;
import com.minovex.cloud.user.UserManager;
import com.minovex.common.base.BaseActivity;
import com.minovex.databinding.SettingsBaseBinding;
import com.minovex.library.base.ToastUtil;
import com.minovex.ui.widget.ImageTintTouchListener;
import com.ober.debug.DebugViewManager;

public class SettingActivity extends BaseActivity {

    private RateUsHelper mRateUsManager;
    /**
     * Shared by callRateUs, callPolicy, callFeedBack and callTermsOfUse, so a tap on one row also
     * blocks the others. For example, policy at 0 ms and then feedback at 500 ms ignores feedback,
     * and rate-us at 1500 ms is ignored too because its window is two seconds.
     */
    private long mLastOperation;
    SettingsBaseBinding binding;
    private Handler mHandler;
    private ABTestScheme mAbTestScheme;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAbTestScheme = ABTestConfigManager.getInstance().loadScheme(this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting);
        getWindow().setBackgroundDrawable(null);

        // Kept so onDestroy can clear everything posted to it; the same handler is passed to the
        // rating helper.
        mHandler = new Handler();
        binding.backButton.setOnClickListener(v -> onBackPressed());
        binding.backButton.setOnTouchListener(new ImageTintTouchListener(binding.backIcon));
        binding.policyItem.setOnClickListener(v -> callPolicy());
        binding.policyItem.setOnTouchListener(new ImageTintTouchListener(binding.policyIcon));
        binding.rateUsItem.setOnClickListener(v -> callRateUs());
        binding.rateUsItem.setOnTouchListener(new ImageTintTouchListener(binding.rateUsIcon));
        binding.feedbackItem.setOnClickListener(v -> callFeedBack());
        binding.feedbackItem.setOnTouchListener(new ImageTintTouchListener(binding.feedbackIcon));
        binding.termsItem.setOnClickListener(v -> callTermsOfUse());
        binding.termsItem.setOnTouchListener(new ImageTintTouchListener(binding.termsIcon));

        // The vibration row is shown only when the device reports a vibrator; otherwise it is
        // removed with GONE and its switch gets no listener.
        if (new FeedbackPlayer().initVibrator(SettingActivity.this).isVibratorAvailable()) {
            binding.vibrateItem.setOnTouchListener(new ImageTintTouchListener(binding.vibrateIcon));
            // Each switch is set from the stored value before its listener is attached, so this
            // initial setChecked neither logs an event nor writes the preference back. A stored 1
            // shows on, and any other value shows off.
            binding.vibrateSwitch.setChecked(SettingsPrefs.getVibrate() == 1);
            binding.vibrateSwitch.setOnCheckedChangeListener(
                    (v, isChecked) -> {
                        Analytics.SettingScreenEvents.logVibrationClick(
                                isChecked ? "on" : "off");
                        SettingsPrefs.setVibrate(isChecked ? 1 : 0);
                    });
        } else {
            binding.vibrateItem.setVisibility(View.GONE);
        }

        binding.soundsItem.setOnTouchListener(new ImageTintTouchListener(binding.soundsIcon));
        binding.soundsSwitch.setChecked(SettingsPrefs.getSounds() == 1);
        binding.soundsSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    Analytics.SettingScreenEvents.logSoundsClick(
                            isChecked ? "on" : "off");
                    SettingsPrefs.setSounds(isChecked ? 1 : 0);
                });

        binding.hiddenItem.setOnTouchListener(new ImageTintTouchListener(binding.hiddenIcon));
        binding.hiddenSwitch.setChecked(SettingsPrefs.getHidden() == 1);
        // Unlike the other switches, this toggle logs no event; SettingsPrefs.setHidden writes and
        // notifies only when the value actually changes.
        binding.hiddenSwitch.setOnCheckedChangeListener(
                (v, isChecked) -> SettingsPrefs.setHidden(isChecked ? 1 : 0));

        // Only a null user id counts as signed out here.
        if (UserManager.getUserId() == null) {
            binding.logoutButton.setVisibility(View.GONE);
        } else {
            binding.logoutButton.setVisibility(View.VISIBLE);
            binding.logoutButton.setOnClickListener(v -> alertLogout());
        }

        String versionName = String.format("v%s (%d)", "1.19.7", 556);
        binding.versionText.setText(versionName);
        Analytics.SettingScreenEvents.logShow();

        initOnlineDebug();
    }

    private void alertLogout() {
        Analytics.SettingScreenEvents.logLogOutClick();
        // Turned off while the dialog is showing and restored by the dismiss listener, which runs
        // for OK, for Cancel and for any other way the dialog closes.
        shouldHideNavigation = false;
        new AlertDialog.Builder(this)
                .setMessage(R.string.pbn_settings_logout_alert_msg)
                .setPositiveButton(R.string.pbn_common_btn_ok,
                        (dialog, which) -> {
                            Analytics.LogoutDialogEvents.logLogoutClick();
                            dialog.dismiss();
                            callLogout();
                        }
                )
                .setNegativeButton(R.string.pbn_common_btn_cancel,
                        (dialog, which) -> {
                            Analytics.LogoutDialogEvents.logCancelClick();
                            dialog.dismiss();
                        }
                )
                .setOnDismissListener(dialog -> shouldHideNavigation = true)
                .show();
        Analytics.LogoutDialogEvents.logShow();
    }

    private void callLogout() {
        LoginSignOut.signOutAll();
        // Hides the button right after signing out, so a second logout cannot be started from this
        // screen.
        binding.logoutButton.setVisibility(View.GONE);
    }

    /**
     * Saves the online-debug flag and quits the app two seconds later; the exit is posted on the
     * switch view, so the toast appears first.
     */
    private void onOnlineDebugChanged(CompoundButton view, boolean b) {
        ToastUtil.showMessage("自动退出App后, 再启动时生效!");
        SettingsPrefs.setOnlineDebug(b ? 1 : 0);
        binding.onlineDebugSwitch.postDelayed(() -> App.getInstance().exitApp(), 2000);
    }

    private static void onDebugViewChanged(CompoundButton view, boolean b) {
        SettingsPrefs.setDebugView(b ? 1 : 0);
    }

    private void onDebugViewVisibilityChanged(CompoundButton v, boolean b) {
        DebugViewPrefs.setDebugViewVisible(b ? 1 : 0);
        // Stores the visibility and also applies it to the debug view at once.
        DebugViewManager.setVisible(this, b);
    }

    /**
     * Hides the online-debug row, both debug switches and the debug settings block each time the
     * screen is created.
     */
    private void initOnlineDebug() {
        binding.onlineDebugLayout.setVisibility(View.GONE);
        binding.debugViewSwitch.setVisibility(View.GONE);
        binding.debugWindowSwitch.setVisibility(View.GONE);
        binding.debugSettingsLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    private void callRateUs() {
        long now = System.currentTimeMillis();
        if ((now - mLastOperation) < 2000) {
            // 避免2s内重复点击
            return;
        }
        mLastOperation = now;

        // Built on the first tap that passes the throttle, with mHandler and the "setting_page"
        // tag, and reused on later taps.
        if (mRateUsManager == null) {
            mRateUsManager = new RateUsHelper(mHandler, "setting_page");
        }

        Analytics.SettingScreenEvents.logRateUsClick();
        mRateUsManager.scheduleCommentHint(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any messages still queued on the handler and cancels the rating helper, so
        // neither runs after the screen is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mRateUsManager != null) {
            mRateUsManager.cancel();
        }
    }

    private void callPolicy() {
        final long now = System.currentTimeMillis();
        if ((now - mLastOperation) < 1000) {
            // 避免1s内重复点击
            return;
        }
        mLastOperation = now;

        GdprHelper.openPrivacyPolicy(this);
        Analytics.SettingScreenEvents.logPolicyClick();
    }

    private void callFeedBack() {
        final long now = System.currentTimeMillis();
        if ((now - mLastOperation) < 1000) {
            // 避免1s内重复点击
            return;
        }
        mLastOperation = now;

        FeedBackActivity.start(SettingActivity.this);
        Analytics.SettingScreenEvents.logFeedbackClick();
    }


    private void callTermsOfUse() {
        final long now = System.currentTimeMillis();
        if ((now - mLastOperation) < 1000) {
            // 避免1s内重复点击
            return;
        }
        mLastOperation = now;

        GdprHelper.openTermsOfUse(this);
        Analytics.SettingScreenEvents.logTermsClick();
    }

    /**
     * Reads a channel name from the app's manifest meta-data; if the package lookup fails, it
     * returns an empty string.
     */
    private String getChannelNameForDebug() {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        if (applicationInfo == null) {
            return "";
        }
        return applicationInfo.metaData.getString("UMENG_CHANNEL");
    }
}
