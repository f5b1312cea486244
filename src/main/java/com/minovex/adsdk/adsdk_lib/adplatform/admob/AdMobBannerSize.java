/*
 * Gives the base size class AdMob banner dimensions in pixels. It chooses SMART_BANNER when the
 * inherited useTablet field is 1 and BANNER otherwise.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.admob;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;

public class AdMobBannerSize extends AdSize2 {

    public AdMobBannerSize(Context context){
        super(context);
    }

    @Override
    public void configure(Context context,int useTablet){
        AdSize size = (AdSize) createAd();
        this.width = size.getWidthInPixels(context);
        // A non-positive pixel width from AdMob falls back to the full screen width.
        if(this.width<=0){
            this.width = getScreenWidth(context);
        }
        this.height = size.getHeightInPixels(context);
    }

    @Override
    public Object createAd() {
        if (useTablet == 1) {
            return AdSize.SMART_BANNER;
        }
        return AdSize.BANNER;
    }
}
