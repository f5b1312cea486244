/*
 * Common base for screens. On create it checks which activity started the app, runs per-activity
 * setup, hides the system bars and builds a receiver that shows a dialog when the user session
 * expires. The receiver is registered in onResume and unregistered in onPause and onDestroy. A
 * handler hides the bars again one second after each resume, and its pending callbacks are cleared
 * on pause and destroy so they do not run afterwards.
 */
package com.minovex.common.base;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.activity.ActivityInitializer;
import com.minovex.business.ads.AdSdkActivity;
import com.minovex.cloud.user.UserChangeReceiver;
import com.minovex.common.analyze.AnalyzeTracker;
import com.minovex.common.util.CrashReporter;
import com.minovex.common.util.SystemUiUtils;
import com.minovex.data.jigsaw.JigsawRepository;

/**
 * Everything in common
 */
public abstract class BaseActivity extends AdSdkActivity {
    private Handler mHandler;
    /**
     * Subclasses set this to false before super.onCreate to keep the system bars visible. It is
     * read at create time, one second after each resume, and on every system UI visibility change.
     */
    protected boolean shouldHideNavigation = true;
    private UserChangeReceiver mUserObservable;
    private Dialog mAlertDialog;

    /**
     * Matches API level 19 exactly; on that level create and destroy events are added to the crash
     * reporter.
     */
    public static boolean isAndroid4_4() {
        return Build.VERSION.SDK_INT == 19;
    }

    /**
     * When the app reports itself active, only SplashActivity may start. It marks the app as
     * exiting, while any other activity logs a warning, finishes itself and calls exitApp.
     */
    private void monitorIsNormal() {
        if (App.getInstance().isActive()) {
            if (getClass().getSimpleName().equals("SplashActivity")) {
                App.getInstance().markExiting();
            } else {
                Logger.warn("start App with Activity: " + getClass().getSimpleName() + ", not SplashActivity!");
                finish();
                App.getInstance().exitApp();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        monitorIsNormal();
        if (isAndroid4_4()) {
            CrashReporter.addEvent("Activity: " + getClass().getName() + " onCreate!");
        }
        ActivityInitializer.init(this);
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        if (shouldHideNavigation) {
            SystemUiUtils.hideSystemUi(getWindow().getDecorView());
        }
        setOnSystemUiVisibilityChangeListener(getWindow().getDecorView());
        // Turns an expiry notice into the dialog from alertUserExpired; it does not receive
        // notices until register is called in onResume.
        mUserObservable = new UserChangeReceiver(this) {
            @Override
            protected void onUserExpired() {
                alertUserExpired();
            }
        };

        JigsawRepository.getInstance().release();
    }

    /**
     * Dismisses any dialog still showing first, so repeated expiry notices leave only one dialog
     * on screen.
     */
    protected void alertUserExpired() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        mAlertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.pbn_cloud_user_expire_msg)
                .setPositiveButton(R.string.pbn_cloud_user_expire_positive_btn, (di, i) -> {
                    di.dismiss();
                })
                .show();
    }

    /**
     * Leaves the view's typeface unchanged when the app has none loaded.
     */
    protected void setTextViewColorTypeface(TextView v) {
        App app = (App) getApplication();
        Typeface type = app.getTypeface();
        if (type != null) {
            v.setTypeface(type);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeTracker.onResume(this);
        // The flag is checked again when the delayed task runs, not when it is posted.
        mHandler.postDelayed(() -> {
            if (shouldHideNavigation) {
                SystemUiUtils.hideSystemUi(getWindow().getDecorView());
            }
        }, 1000);
        mUserObservable.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyzeTracker.onPause(this);
        mHandler.removeCallbacksAndMessages(null);
        mUserObservable.unregister();
    }

    @Override
    protected void onDestroy() {
        if (isAndroid4_4()) {
            CrashReporter.addEvent("Activity: " + getClass().getName() + " onDestroy!");
        }
        super.onDestroy();
        mUserObservable.unregister();
        mHandler.removeCallbacksAndMessages(null);
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Uses the support action bar when there is one, otherwise the window title.
     */
    public void resetTitle(String title) {
        ActionBar ab = getSupportActionBar();
        if (ab == null) {
            setTitle(title);
        } else {
            ab.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Any visibility change, such as bars shown by a swipe, hides them again while the flag is
     * set.
     */
    private void setOnSystemUiVisibilityChangeListener(View view) {
        if (view == null) return;
        view.setOnSystemUiVisibilityChangeListener(
                visibility -> {
                    if (shouldHideNavigation) {
                        SystemUiUtils.hideSystemUi(getWindow().getDecorView());
                    }
                });
    }
}
