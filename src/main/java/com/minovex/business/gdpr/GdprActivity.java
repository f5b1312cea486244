/*
 * Shows the consent screen: a title with two tappable links (privacy policy and terms of use) and
 * an accept button. Accepting stores user state 1 and turns analytics on. It then marks the screen
 * as shown and opens the main screen, finishing this one. Pressing back stores state 0 and turns
 * analytics off before the normal back handling. Both paths apply the analytics setting at once
 * and again through runWhenInitialized, so the choice is reapplied after analytics finishes
 * starting.
 */
package com.minovex.business.gdpr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.minovex.analytics.Analytics;
import com.minovex.business.main.MainActivity;

public class GdprActivity extends AppCompatActivity {

    private static final String TAG = "GdprActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr);
        getWindow().setBackgroundDrawable(null);
        initViews();
    }

    private void initViews() {
        TextView title = findViewById(R.id.tv_title);
        View accept = findViewById(R.id.cv_accept);

        title.setText(GdprTextBuilder.buildTitleText(this,
                view -> callPrivacy(),
                view -> callTermsOfUse()));
        // Without LinkMovementMethod, the ClickableSpans built by GdprTextBuilder would not
        // receive taps, so neither link could be opened.
        title.setMovementMethod(LinkMovementMethod.getInstance());
        Analytics.setEnabled(true);
        accept.setOnClickListener(v -> performAccept());

        Analytics.runWhenInitialized(Analytics.PolicyDialogEvents::logShow);
    }


    private void callTermsOfUse() {
        GdprHelper.openTermsOfUse(this);
    }

    private void callPrivacy() {
        GdprHelper.openPrivacyPolicy(this);
    }


    private void performAccept() {
        GdprHelper.setUserState(1);
        GdprHelper.setAnalyticsEnabled(true);

        // Repeats the enable inside runWhenInitialized so the value is set again once analytics
        // has initialized, and logs the accept click at that point.
        Analytics.runWhenInitialized(() -> {
            GdprHelper.setAnalyticsEnabled(true);
            Analytics.PolicyDialogEvents.logAcceptClick();
        });

        gotoMain();
    }

    private void performDenied() {
        GdprHelper.setAnalyticsEnabled(false);
        GdprHelper.setUserState(0);
        // Same two-step pattern as accept: the setting is applied now and again after analytics
        // initializes.
        Analytics.runWhenInitialized(() -> GdprHelper.setAnalyticsEnabled(false));
    }

    @Override
    public void onBackPressed() {
        performDenied();
        super.onBackPressed();
    }

    private void gotoMain() {
        // The shown flag is written before leaving, so GdprHelper.isGdprShown returns true on
        // later launches.
        GdprHelper.markGdprShown();
        MainActivity.start(this, false, null);
        finish();
    }
}
