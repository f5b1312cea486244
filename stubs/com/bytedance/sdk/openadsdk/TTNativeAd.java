// Stand-in for the Toutiao/Pangle ad SDK (compile-only): a native ad.
package com.bytedance.sdk.openadsdk;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import java.util.List;

public interface TTNativeAd {
    int getImageMode();
    TTImage getIcon();
    Bitmap getAdLogo();
    String getTitle();
    String getDescription();
    String getButtonText();
    List<TTImage> getImageList();
    View getAdView();
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener);
    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);
        void onAdCreativeClick(View view, TTNativeAd ad);
        void onAdShow(TTNativeAd ad);
    }
}
