// Stand-in for Google Play Billing 1.x: purchase flow parameters.
package com.android.billingclient.api;

public class BillingFlowParams {
    String sku, type, oldSku;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * Stored only; the BillingClient stub never reads oldSku, so nothing is replaced.
         */
        public Builder setOldSku(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
