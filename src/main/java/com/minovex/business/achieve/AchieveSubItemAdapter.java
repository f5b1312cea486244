/*
 * Adapter for the horizontal row inside a card. It always reports exactly one item, binds that
 * item to the card's task, and turns a click on the item's root view into onSubItemClicked with
 * the position and task. The card holder sets the task and the callback before it attaches the
 * adapter.
 */
package com.minovex.business.achieve;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.coloringgame.artdesgin.R;
import com.minovex.data.userachieve.IAchieveTask;

/**
 * adapter for horizontal recyclerview in adapter
 */
public class AchieveSubItemAdapter extends RecyclerView.Adapter<AchieveSubItemHolder> {
    public static final boolean IS_Can_Slide = false;

    /**
     * Read on every bind and click; it must be set before the adapter is attached, because bind
     * calls methods on it.
     */
    IAchieveTask mAchieveTask;
    AchieveSubItemUIEvent mUIEvent;

    @Override
    public AchieveSubItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.achieve_subitem, parent, false);
        return new AchieveSubItemHolder(cardView);
    }

    @Override
    public void onBindViewHolder(AchieveSubItemHolder holder, final int position) {
        // The click listener is replaced on each bind, so a recycled view reports only its current
        // position.
        holder.bind(mAchieveTask,position);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mUIEvent) {
                    mUIEvent.onSubItemClicked(position, mAchieveTask);
                }
            }
        });
    }

    public void setAchieveTask(IAchieveTask task) {
        mAchieveTask = task;
    }

    public void setAchieveSubItemUIEvent(AchieveSubItemUIEvent uiEvent) {
        mUIEvent = uiEvent;
    }

    @Override
    public int getItemCount() {
        // Fixed at one, so the sub-position passed to click callbacks is always 0.
        return 1;
    }
}
