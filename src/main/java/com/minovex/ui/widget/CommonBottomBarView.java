/*
 * Builds the main bottom bar from four BottomBarItemView slots in view_common_bottom_bar, filling
 * as many as MainPageTabItems reports and hiding the rest. Tapping a tab checks it, unchecks the
 * others and notifies the TabSelectedListener. A ViewPager attached through setupViewPager only
 * moves the checked state and does not call the listener. The first tab starts checked.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.coloringgame.artdesgin.R;
import com.minovex.business.main.MainPageTabItems;

import java.util.ArrayList;

public class CommonBottomBarView extends RelativeLayout {

    private static String TAG = "CommonBottomBarView";
    private ViewPager viewPager;
    private TabSelectedListener tabListener;

    private ArrayList<BottomBarItemView> items = new ArrayList<>();

    public CommonBottomBarView(Context context) {
        super(context);
        initTabs();
    }

    public CommonBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabs();
    }

    public CommonBottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabs();
    }

    private void initTabs() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_common_bottom_bar, this);
        int ids[] = {R.id.item_0, R.id.item_1, R.id.item_2, R.id.item_3};
        // Capped at the four slots: a count of 6 uses all four, and a count of 3 fills item_0 to
        // item_2 and hides item_3.
        int count = MainPageTabItems.getCount();
        if (count >= ids.length) {
            count = ids.length;
        }
        // 设置图标
        for (int i = 0; i < count; i++) {
            BottomBarItemView view = findViewById(ids[i]);
            // Passed in setContent's parameter order: checked background, then icon, then title.
            view.setContent(MainPageTabItems.getIconRes(i), MainPageTabItems.getColorRes(i), MainPageTabItems.getTitleRes(i));
            items.add(view);
        }
        // 设置多余的不显示
        for (int i = count; i < ids.length; i++) {
            BottomBarItemView view = findViewById(ids[i]);
            view.setVisibility(View.GONE);
        }

        for (BottomBarItemView view : items) {
            view.setOnClickListener(this::onItemClicked);
        }
        // No listener is set yet, and setCheckPos never calls one, so this only sets the look.
        setCheckPos(0);
    }

    private void onItemClicked(View view) {
        for (int i = 0; i < items.size(); i++) {
            // Matches the tapped slot by view id; only the matched tab triggers the listener, with
            // fromTouch true.
            selectTab(i, items.get(i).getId() == view.getId());
        }
    }


    private void selectTab(int position, boolean checked) {
        // The listener's boolean result is not used.
        if (checked && tabListener != null) {
            tabListener.onTabSelected(position, checked);
        }
        items.get(position).setChecked(checked);
    }

    public void setCheckPos(int pos) {
        for (int i = 0; i < items.size(); i++) {
            if (pos == i) {
                items.get(i).setChecked(true);
            } else {
                items.get(i).setChecked(false);
            }
        }
    }

    public void setDotVisible(int pos, boolean visibility) {
        // Negative positions return early, and positions past the last tab match nothing, so both
        // do nothing.
        if (pos < 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (pos == i) {
                items.get(i).setDotVisible(visibility);
            }
        }
    }


    /**
     * 设置ViewPager，页面切换时同步选中项
     */
    public void setupViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // Runs for each page selection, whether from a swipe or a programmatic change;
                // setChecked skips tabs already in the right state.
                setCheckPos(i);
            }
        });
    }


    public void setOnTabSelectedListener(TabSelectedListener l) {
        this.tabListener = l;
    }


    public interface TabSelectedListener {
        boolean onTabSelected(int position, boolean fromTouch);
    }

}
