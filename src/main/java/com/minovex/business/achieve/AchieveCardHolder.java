/*
 * View holder for one achievement card. Each bind builds a new horizontal sub-item adapter for the
 * task and adds a scroll listener that snaps on idle. For period tasks (type 2) it also fills a
 * row of numbered stage markers. Sub-item clicks go to the card-level ItemClickListener with the
 * card position captured at bind time.
 */
package com.minovex.business.achieve;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.coloringgame.artdesgin.R;
import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.data.userachieve.IAchieveTask;
import com.minovex.data.userachieve.task.PeriodTask;
import com.minovex.databinding.AchieveSubitemBaseBinding;

/**
 * 成就列表的顶级卡片
 */
class AchieveCardHolder extends RecyclerView.ViewHolder {
    // sub information
    LinearLayoutManager subItemLayoutManager;
    /**
     * Replaced with a new adapter on every bind, so it always shows the task that was bound last.
     */
    AchieveSubItemAdapter subItemAdapter;
    AchieveSubitemBaseBinding binding;

    private LayoutInflater inflater;
    private RecyclerView.OnScrollListener subItemScrollListener;

    AchieveCardHolder(View itemView) {
        super(itemView);
        inflater = LayoutInflater.from(itemView.getContext());
        binding = DataBindingUtil.bind(itemView);
    }

    /**
     * The card position is captured in the click callback, so clicks report the position given at
     * the last bind.
     */
    void bindSubItems(IAchieveTask task, int position, ItemClickListener listener) {
        subItemAdapter = new AchieveSubItemAdapter();
        subItemAdapter.setAchieveSubItemUIEvent(new AchieveSubItemUIEvent() {
            @Override
            public void onSubItemClicked(int subPosition, IAchieveTask achieveTask) {
                if (listener != null) {
                    listener.onItemClicked(position, subPosition, achieveTask);
                }
            }
        });
        subItemAdapter.setAchieveTask(task);

        subItemLayoutManager = new LinearLayoutManager(inflater.getContext());
        subItemLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.subitemRecycler.setLayoutManager(subItemLayoutManager);
        binding.subitemRecycler.setAdapter(subItemAdapter);
        // Holders are recycled, so the previous listener is removed first; otherwise every bind
        // would add another listener tied to an older layout manager.
        if (subItemScrollListener != null) {
            binding.subitemRecycler.removeOnScrollListener(subItemScrollListener);
        }
        subItemScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Snaps only once scrolling stops; the target defaults to the first visible item.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = subItemLayoutManager.findFirstVisibleItemPosition();
                    int last = subItemLayoutManager.findLastVisibleItemPosition();
                    int target = first;
                    if (first != last) {
                        // snap to the next item once the first one is mostly scrolled out
                        View firstView = subItemLayoutManager.getChildAt(0);
                        // Example: a first child 300 px wide whose right edge is at 140 px (140 <=
                        // 150) snaps to the last visible item; a right edge at 200 px keeps the
                        // first.
                        int width = firstView.getRight() - firstView.getLeft();
                        int r = firstView.getRight();
                        if (r <= width / 2) {
                            target = last;
                        }
                    }
                    // -1 means no item is visible, so no scroll happens.
                    if (target != -1) {
                        subItemLayoutManager.scrollToPosition(target);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        binding.subitemRecycler.addOnScrollListener(subItemScrollListener);
    }


    void bindCard(IAchieveTask task,int index, ItemClickListener listener) {
        bindSubItems(task,index, listener);

        boolean isPeriod = (task.getType() == 2);

        // The divider line and the stage row are shown only for period tasks.
        binding.lineView.setVisibility(isPeriod? View.VISIBLE : View.GONE);
        binding.periodsLayout.setVisibility(isPeriod? View.VISIBLE : View.GONE);
        // Removes markers from an earlier bind of this recycled holder before new ones are added.
        binding.periodsLayout.removeAllViews();
        if(isPeriod) {
            addPeriodViews(task);
        }
    }

    private void addPeriodViews(IAchieveTask task) {
        // Adds markers only when the task really is a PeriodTask, even though the caller checked
        // only its type.
        if (task instanceof PeriodTask) {
            PeriodTask taskP = (PeriodTask) task;
            int count = taskP.getStageCount();
            IntHolder tSH = new IntHolder();
            IntHolder tEH = new IntHolder();
            taskP.getStageRange(tSH, tEH);
            int reachedPos = taskP.reachedIndex();
            for (int i = 0; i < count; i++) {
                TextView tv = (TextView) inflater.inflate(R.layout.item_achieve_period, binding.periodsLayout,false);
                // Markers up to reachedIndex are enabled; for example with 5 stages and
                // reachedIndex 2, markers 1 to 3 are enabled and 4 to 5 are disabled, and a
                // negative index disables all of them.
                tv.setEnabled(i <= reachedPos);
                // Marker labels are one-based stage numbers.
                tv.setText("" + (i + 1));
                binding.periodsLayout.addView(tv);
            }
        }
    }
}
