/*
 * RecyclerView adapter that shows one card per task from a list it owns; callers add to that list
 * through getData and then send the notify calls themselves. Each bound holder gets this adapter
 * as its ItemClickListener, so subclasses override onItemClicked to handle clicks on sub-items.
 */
package com.minovex.business.achieve;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.coloringgame.artdesgin.R;
import com.minovex.data.userachieve.IAchieveTask;

import java.util.ArrayList;
import java.util.List;

public class AchieveCardAdapter extends RecyclerView.Adapter<AchieveCardHolder> implements ItemClickListener {
    /**
     * Mutable list returned directly by getData; index i is the card at adapter position i.
     */
    private final List<IAchieveTask> mData = new ArrayList<>();

    public List<IAchieveTask> getData() {
        return mData;
    }

    @Override
    public AchieveCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_achieve_card, parent, false);
        return new AchieveCardHolder(cardView);
    }

    @Override
    public void onBindViewHolder(AchieveCardHolder holder, int position) {
        // The adapter is passed as the listener, so sub-item clicks reach onItemClicked along with
        // this card's position.
        holder.bindCard(mData.get(position), position, this);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onItemClicked(int position, int subPos, IAchieveTask achieveTask) {

    }
}
