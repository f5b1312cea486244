// Stand-in for Facebook Audience Network: common type of its ads.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
