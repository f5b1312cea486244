/*
 * Sizes a banner slot at full screen width and 90 dp high when useTablet is 1, or 50 dp otherwise.
 * createAd returns the com.qq.e ADSize.BANNER constant, the same value GdtBannerConfig returns.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.toutiao;

import android.content.Context;

import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.qq.e.ads.banner.ADSize;

public class TouTiaoBannerConfig extends AdSize2
{
    public TouTiaoBannerConfig(Context context)
    {
        super(context);
    }

    @Override
    public void configure(Context context, int screenOrientation)
    {
        width = AdSize2.getScreenWidth(context);
        if (useTablet==1)
        {
            height = AdSize2.dpToPx(context, 90);
        }
        else
        {
            height = AdSize2.dpToPx(context, 50);
        }
    }

    @Override
    public Object createAd()
    {
        return ADSize.BANNER;
    }
}
