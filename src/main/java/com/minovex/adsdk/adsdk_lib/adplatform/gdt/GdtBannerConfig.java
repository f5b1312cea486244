/*
 * Sizes a banner slot at full screen width and a fixed height of 90 dp when useTablet is 1, or 50
 * dp otherwise. createAd supplies ADSize.BANNER, which GdtBannerAd casts when it creates its
 * BannerView.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.gdt;

import android.content.Context;

import com.minovex.adsdk.adsdk_lib.impl.view.AdSize2;
import com.qq.e.ads.banner.ADSize;

public class GdtBannerConfig extends AdSize2
{
    public GdtBannerConfig(Context context)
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
