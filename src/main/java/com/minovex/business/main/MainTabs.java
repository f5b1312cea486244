package com.minovex.business.main;

import com.coloringgame.artdesgin.R;

public class MainTabs {


    /**
     * Flat array, four entries per tab: page type, title string, checked icon, normal icon. Tab i
     * starts at index 4 * i, so four tabs give 16 entries.
     */
    public static Object[] tabItems = new Object[]{

            MainPageTabItems.MainPageType.PageType_Library,
            R.string.pbn_main_bottom_tab_0,
            R.drawable.ic_main_library_checked,
            R.drawable.ic_main_library_normal,

            MainPageTabItems.MainPageType.PageType_Daily,
            R.string.pbn_main_bottom_tab_1,
            R.drawable.ic_main_daily_checked,
            R.drawable.ic_main_daily_normal,

            MainPageTabItems.MainPageType.PageType_Activity,
            R.string.pbn_main_bottom_tab_3,
            R.drawable.ic_main_news_checked,
            R.drawable.ic_main_news_normal,

            MainPageTabItems.MainPageType.PagetType_MyWorks,
            R.string.pbn_main_bottom_tab_2,
            R.drawable.ic_main_self_checked,
            R.drawable.ic_main_self_normal
    };
}
