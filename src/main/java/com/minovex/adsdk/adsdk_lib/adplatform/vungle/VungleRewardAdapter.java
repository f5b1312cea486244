/*
 * A VungleAdapter for rewarded placements. When playback ends complete and the callback is an
 * ExtraAdEventListener, it calls onComplete before the usual onClosed, both in one task posted to
 * the main thread. Incomplete ends and other callback types get only onClosed.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.vungle;

import com.minovex.adsdk.adsdk_lib.impl.view.ExtraAdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.util.MainThreadPoster;

public class VungleRewardAdapter extends VungleAdapter {


    public VungleRewardAdapter(String placementId) {
        super(placementId);
    }

    @Override
    protected void onAdEnd2(final boolean complete) {
        MainThreadPoster.postToMainThread(new MainThreadPoster.Callback2() {
            @Override
            public void onHandler() {
                if(callback != null) {
                    if(complete && callback instanceof ExtraAdEventListener) {
                        ((ExtraAdEventListener)callback).onComplete();
                    }
                    callback.onClosed();
                }
            }
        });
    }

}
