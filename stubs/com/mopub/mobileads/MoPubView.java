// Stand-in for the MoPub SDK (compile-only): banner view, stays empty.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * loadAd here loads nothing and calls no listener, unlike the MoPub SDK.
 */
public class MoPubView extends FrameLayout {
    public MoPubView(Context context) { super(context); }
    public void setAdUnitId(String adUnitId) { }
    public void setAutorefreshEnabled(boolean enabled) { }
    public void setBannerAdListener(BannerAdListener listener) { }
    public void loadAd() { }
    public void destroy() { }
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }
}
