/*
 * Hosts a horizontal RecyclerView of colour items and passes data, listeners and lookups through
 * to its ColorSelectionAdapter. initViews sizes this view to one item plus vertical padding and
 * sets up padding, dividers and a horizontal LinearLayoutManager. Selection changes made here only
 * edit item flags, so a refresh is needed to redraw them, and touch input can be switched off as a
 * whole.
 */
package com.minovex.business.color.widget;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.coloringgame.artdesgin.R;

import java.util.List;

/**
 * 颜色块填充
 */

public class ColorSelectionView extends FrameLayout {

    private RecyclerView recyclerView;
    private ColorSelectionAdapter adapter;
    private boolean touchEnabled = true;

    public ColorSelectionView(Context context) {
        super(context);

        initViews();
    }

    public ColorSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public ColorSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Height is one item plus padding above and below, e.g. a 48 px item with 8 px padding gives
     * 64 px; clipToPadding off lets items scroll into the side padding.
     */
    private void initViews() {
        final Context context = getContext();

        recyclerView = new RecyclerView(context);

        int padding = getResources().getDimensionPixelSize(R.dimen.cs_item_side_padding);
        int v_padding = getResources().getDimensionPixelSize(R.dimen.cs_item_vertical_padding);
        int itemSide = getResources().getDimensionPixelSize(R.dimen.cs_item_width);
        int totalHeight = itemSide + 2 * v_padding;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight));
        recyclerView.setPadding(padding, v_padding, padding, v_padding);
        recyclerView.setClipToPadding(false);

        adapter = new ColorSelectionAdapter(context);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration decoration = new DividerItemDecoration(context, RecyclerView.HORIZONTAL);
        decoration.setDrawable(context.getResources().getDrawable(R.drawable.divider_color_selection));

        recyclerView.addItemDecoration(decoration);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Keeps completed items in the list.
     */
    public void setData(List<ColorItem> data) {
        applyData(data, false);
    }

    /**
     * The adapter's setData does not notify, so this full refresh is what redraws the new data.
     */
    public void applyData(List<ColorItem> data, boolean shouldRemoveItemWhenComplete) {
        adapter.setData(data, shouldRemoveItemWhenComplete);
        adapter.notifyDataSetChanged();
    }

    public void setItemRemoveListener(ColorSelectionAdapter.ItemRemovalListener itemRemovalListener) {
        adapter.setItemRemovalListener(itemRemovalListener);
    }

    /**
     * 获取下一个显示的item position
     *
     * @return 若无显示的item则为-1，已是最后一个时为0
     */
    public int getNextDisplayPosition(int curPos) {
        return adapter.getNextDisplayItemPosition(curPos);
    }

    public int getFirstDisplayItemPosition() {
        return adapter.getFirstDisplayItemPosition();
    }

    public List<ColorItem> getData() {
        return adapter.getData();
    }

    /**
     * Compares idx, inclusive at both ends, with the adapter positions of the first and last views
     * the layout manager reports as visible.
     */
    public boolean isPositionVisible(int idx) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int pos1 = manager.findFirstVisibleItemPosition();
        int pos2 = manager.findLastVisibleItemPosition();
        return idx >= pos1 && idx <= pos2;
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        adapter.setOnColorClickListener(listener);
    }

    /**
     * Selects by each item's position field and clears every other item; nothing is redrawn until
     * refresh or another rebind.
     */
    public void setItemSelected(int position) {
        List<ColorItem> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            ColorItem item = data.get(i);
            if (item.position == position) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }
    }

    /**
     * Items are selected by their original position, so an original position is already the
     * selectable one.
     */
    public int getSelectablePosition(int position) {
        return position;
    }

    public ColorSelectionAdapter getAdapter() {
        return adapter;
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setEnableTouch(boolean enable) {
        touchEnabled = enable;
    }

    public void setItemAnimator(RecyclerView.ItemAnimator itemAnim) {
        recyclerView.setItemAnimator(itemAnim);
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without dispatching drops every touch, including scrolls and clicks,
        // while disabled.
        if (!touchEnabled) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
