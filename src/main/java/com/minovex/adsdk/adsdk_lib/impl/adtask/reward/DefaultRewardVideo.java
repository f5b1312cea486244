package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.InterstitialAdItem;

class DefaultRewardVideo extends InterstitialAdItem {
    protected String placement = "";

    public DefaultRewardVideo(String s) {
        super(s);
    }

    @Override
    protected void onLoadDone() {
        // A video played to the end first reports a reward with a null payload, then runs the
        // base handling.
        resetState();
        super.onLoadDone();
    }

    private void resetState() {
        super.onRewarded2(null, "");
    }
}
