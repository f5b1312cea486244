/*
 * Builds the default banner list, which holds a single gift entry with no group.
 */
package com.minovex.business.library.banner;

import android.content.Context;

import com.coloringgame.artdesgin.R;
import com.minovex.App;

public class LibraryBannerFactory {
    /**
     * One shared empty array, so callers need not allocate a new one.
     */
    public static final String[] EMPTY_STRINGS = new String[0];

    public static BannerList createDefault() {
        BannerList bannerList = new BannerList();
        Context context = App.getInstance();
        // The null group means filterByGroup never returns this entry.
        bannerList.add(new LibraryBannerBean(
                context.getString(R.string.pbn_main_banner_title_gift),
                context.getString(R.string.pbn_main_banner_title_gitf_txt),
                R.drawable.img_banner_background, null, LibraryBannerBean.BannerType.GIFT));
        return bannerList;
    }

}
