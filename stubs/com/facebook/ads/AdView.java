// Stand-in for Facebook Audience Network: a banner; a load succeeds at once and shows a plain placeholder.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    private final AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        // Audience Network fetches an ad and may call onError; this load always succeeds and
        // reports an impression at once.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            removeAllViews();
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT,
                    Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density)));
            if (adListener != null) {
                adListener.onAdLoaded(this);
                adListener.onLoggingImpression(this);
            }
        });
    }

    public void disableAutoRefresh() {
    }

    @Override
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
