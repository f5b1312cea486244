// Stand-in for the Tencent GDT ad SDK (compile-only): native express loader; loads nothing.
package com.qq.e.ads.nativ;

import android.content.Context;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;
import java.util.List;

/**
 * loadAD fetches nothing and never calls the listener, unlike GDT's, which reports loaded ads
 * through it.
 */
public class NativeExpressAD {
    public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) { }
    public void setVideoOption(VideoOption option) { }
    public void loadAD(int count) { }
    public interface NativeExpressADListener {
        void onNoAD(AdError error);
        void onADLoaded(List<NativeExpressADView> views);
        void onRenderFail(NativeExpressADView view);
        void onRenderSuccess(NativeExpressADView view);
        void onADExposure(NativeExpressADView view);
        void onADClicked(NativeExpressADView view);
        void onADClosed(NativeExpressADView view);
        void onADLeftApplication(NativeExpressADView view);
        void onADOpenOverlay(NativeExpressADView view);
        void onADCloseOverlay(NativeExpressADView view);
    }
}
