/*
 * Supplies the main tab fragments to a ViewPager. getItem maps each position through
 * MainPageTabItems to a fragment, choosing the daily class by the same A/B test as BaseTabFragment
 * and storing the position on BaseTabFragment pages. setPrimaryItem tells StateListener pages when
 * they become or stop being the primary page.
 */
package com.minovex.business.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.minovex.App;
import com.minovex.business.daily.v2.DailyFragment;
import com.minovex.business.daily.v2_a.DailyFragment2;
import com.minovex.business.library.LibraryFragment;
import com.minovex.business.news.NewsFragment;
import com.minovex.business.self.v2.SelfFragment2;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.base.StateListener;

import java.lang.ref.WeakReference;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Weak, so the adapter does not keep a destroyed fragment alive.
     */
    private WeakReference<StateListener> currentFragmentRef;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment mainTabFragment;
        MainPageTabItems.MainPageType type = MainPageTabItems.getPageType(position);
        switch (type) {
            case PageType_Library:
                mainTabFragment = new LibraryFragment();
                break;

            case PageType_Daily:
                boolean isVariantA = BaseTabFragment.isAbTestVariantA();
                mainTabFragment = isVariantA ? new DailyFragment2() : new DailyFragment();
                break;

            case PageType_Activity:
                mainTabFragment = new NewsFragment();
                break;

            case PagetType_MyWorks:
                mainTabFragment = new SelfFragment2();
                break;
            default:
                // An unknown page type yields a null fragment.
                mainTabFragment = null;
        }
        // Only BaseTabFragment pages receive the position used by isCurrentPage.
        if (mainTabFragment instanceof BaseTabFragment) {
            ((BaseTabFragment) mainTabFragment).setPageIndex(position);
        }

        return mainTabFragment;
    }

    @Override
    public int getCount() {
        return MainPageTabItems.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return App.getInstance().getString(MainPageTabItems.getTitleRes(position));
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The primary object must implement StateListener.
        StateListener stateListener = (StateListener) object;
        if (stateListener == null) {
            return;
        }
        // First primary page, or a collected reference: only the new page is told true.
        if (currentFragmentRef == null || currentFragmentRef.get() == null) {
            stateListener.onStateChanged(true);
            currentFragmentRef = new WeakReference<>(stateListener);
            return;
        }
        // Repeated calls for the same page change nothing.
        if (stateListener == currentFragmentRef.get()) {
            return;
        }
        // The old page is told false before the new page is told true.
        currentFragmentRef.get().onStateChanged(false);
        stateListener.onStateChanged(true);
        currentFragmentRef = new WeakReference<>(stateListener);

    }
}
