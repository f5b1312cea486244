/*
 * Keeps the ad SDK's current activity in step with this activity's lifecycle. On resume it is set
 * and reported as active, and on pause it is reported as paused. On destroy it is cleared only if
 * it still points here.
 */
package com.minovex.business.ads;

import android.support.v7.app.AppCompatActivity;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;

/**
 * Tells the ad SDK which activity is in front.
 */
public abstract class AdSdkActivity extends AppCompatActivity {
    @Override
    protected void onResume() {
        super.onResume();
        AdSdkManager.getInstance().setCurrentActivity(this);
        AdSdkManager.getInstance().onActivityChanged(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdSdkManager.getInstance().onActivityChanged(this, true);
    }

    @Override
    protected void onDestroy() {
        // Without this check, a destroyed activity could clear a newer activity that had already
        // resumed.
        if (AdSdkManager.getInstance().getCurrentActivity() == this) {
            AdSdkManager.getInstance().setCurrentActivity(null);
        }
        super.onDestroy();
    }
}
