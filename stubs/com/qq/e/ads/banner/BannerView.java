// Stand-in for the Tencent GDT ad SDK (compile-only): banner view, stays empty.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public BannerView(Activity activity, ADSize size, String appId, String posId) { super(activity); }
    public void setADListener(BannerADListener listener) { }
    public void setRefresh(int seconds) { }
    public void loadAD() { }
    public void destroy() { }
}
