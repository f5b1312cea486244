package com.minovex.business.ads;

import com.minovex.business.pay.PaymentManager;

public class AdConfig {
    /** Ads are off only for users holding a subscription in the billing purchase list. */
    public static boolean isAdDisabled() {
        return PaymentManager.isVip();
    }
}
