/*
 * Tells page fragments when they become or stop being the selected page, using the pager's
 * primary-item callback.
 */
package com.minovex.business.library.banner;

import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.minovex.common.base.StateListener;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import java.lang.ref.WeakReference;

public class TabPagerAdapter extends FragmentPagerItemAdapter {

    /**
     * A weak reference, so the adapter does not keep a removed fragment alive.
     */
    private WeakReference<StateListener> currentPage;

    public TabPagerAdapter(FragmentManager fm, FragmentPagerItems fragmentPagerItems) {
        super(fm, fragmentPagerItems);
    }

    /**
     * ViewPager calls this repeatedly for the same item, so an unchanged page returns early. Every
     * page object must implement StateListener or the cast throws. If the old fragment has already
     * been collected, the new one is marked selected and the old one gets no deselect call.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, final int position, Object object) {
        super.setPrimaryItem(container, position, object);

        StateListener fragment = (StateListener) object;
        if (currentPage != null && currentPage.get() != null) {
            if (fragment == currentPage.get()) {
                return;
            }

            // 取消上一次的选择
            currentPage.get().onStateChanged(false);

            // 标记选择的对象
            fragment.onStateChanged(true);
            currentPage = new WeakReference<>(fragment);

            return;
        }

        fragment.onStateChanged(true);
        currentPage = new WeakReference<>(fragment);

    }
}
