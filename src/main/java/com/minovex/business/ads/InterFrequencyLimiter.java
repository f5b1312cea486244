package com.minovex.business.ads;

import com.minovex.abtest.ABTestConfigManager;
import com.minovex.abtest.ABTestScheme;

/**
 * Spacing of full-screen ads, from the A/B scheme: no interstitial before interStart pictures are
 * completed on the first day, and at least interInterval seconds between two full-screen ads.
 */
public class InterFrequencyLimiter {
    private static InterFrequencyLimiter instance;
    private long lastShownTime;

    public static synchronized InterFrequencyLimiter getInstance() {
        if (instance == null) {
            instance = new InterFrequencyLimiter();
        }
        return instance;
    }

    public void markShown() {
        lastShownTime = System.currentTimeMillis();
    }

    public boolean isWithinLimit(int completeCount) {
        ABTestScheme scheme = ABTestConfigManager.getInstance().getScheme(null);
        return completeCount < (scheme != null ? scheme.interStart : 1);
    }

    public boolean canShowNow() {
        ABTestScheme scheme = ABTestConfigManager.getInstance().getScheme(null);
        long interval = (scheme != null ? scheme.interInterval : 30) * 1000L;
        return System.currentTimeMillis() - lastShownTime >= interval;
    }
}
