/*
 * Forwards a parsed deeplink to the main screen, holding the jump back while a full-screen ad is
 * on display. It reads the DeeplinkData parcel from its intent. If an interstitial or rewarded
 * placement is showing, it registers a close callback that later opens MainActivity over whichever
 * activity is then on top; otherwise it opens MainActivity at once. On every path onCreate
 * finishes the activity, so it never stays on screen.
 */
package com.minovex.business.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.minovex.App;
import com.minovex.business.ads.BaseAd;
import com.minovex.business.ads.InterstitialAd2;
import com.minovex.business.main.MainActivity;
import com.minovex.data.deeplink.DeeplinkData;

public class DeeplinkJumpActivity extends AppCompatActivity {
    public static void start(Context context, DeeplinkData data) {
        Intent starter = new Intent(context, DeeplinkJumpActivity.class);
        // The extra key must match the one read in onCreate, and DeeplinkData must be Parcelable
        // for getParcelableExtra to restore it.
        starter.putExtra("deeplinkData", data);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        DeeplinkData data = null;
        if (intent != null) {
            data =  intent.getParcelableExtra("deeplinkData");
        }
        // With no data there is nothing to route, so the activity closes without opening anything.
        if (data == null) {
            finish();
            return;
        }

        // The two placements are checked independently, and each one that is showing gets its own
        // close callback.
        boolean flag = false;
        if (checkAdsShowing("inter01")) {
            listenAdsClose("inter01", data);
            flag = true;
        }
        if (checkAdsShowing("reward01")) {
            listenAdsClose("reward01", data);
            flag = true;
        }
        if (!flag) {
            startMain(data);
        }
        // Because this activity finishes immediately, the close callback cannot use it as a
        // context and looks up the top activity instead.
        finish();
    }

    private boolean checkAdsShowing(String placement) {
        return BaseAd.isAdShowing(placement);
    }

    private void listenAdsClose(String placement, DeeplinkData data) {
        InterstitialAd2 adInter01 = new InterstitialAd2(placement);
        adInter01.closeListener = new AdsCloseCallback(data);
        adInter01.bindNotify();
    }

    /**
     * Static, so the callback handed to the ad keeps only the deeplink data and holds no reference
     * to the finished activity.
     */
    private static class AdsCloseCallback implements BaseAd.Callback2 {
        final DeeplinkData deeplinkData;

        AdsCloseCallback(DeeplinkData deeplinkData) {
            this.deeplinkData = deeplinkData;
        }

        @Override
        public void action(Object p) {
            // The callback payload is cast to String as the placement name; openMain does not use
            // it.
            openMain((String) p);
        }

        public void openMain(String placement) {
            final Activity topActivity = App.getInstance().getLifecycleCallbacks().getTopActivity();
            // If no activity is on top when the ad closes, the deeplink is not opened.
            if (topActivity != null)  {
                MainActivity.start(topActivity, false, deeplinkData);
            }
        }
    }

    private void startMain(DeeplinkData deeplinkData) {
        MainActivity.start(this, false, deeplinkData);
    }
}
