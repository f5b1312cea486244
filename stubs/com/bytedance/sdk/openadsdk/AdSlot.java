// Stand-in for the Toutiao/Pangle ad SDK (compile-only): an ad request.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    /**
     * Every setter drops its value, so a built AdSlot carries no request settings.
     */
    public static class Builder {
        public Builder setCodeId(String codeId) { return this; }
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setAdCount(int count) { return this; }
        public Builder setOrientation(int orientation) { return this; }
        public Builder setRewardName(String name) { return this; }
        public Builder setRewardAmount(int amount) { return this; }
        public Builder setUserID(String userId) { return this; }
        public AdSlot build() { return new AdSlot(); }
    }
}
