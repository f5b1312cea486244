/*
 * Keeps the rows in an observable list and turns each list change into the matching RecyclerView
 * notification, so callers edit getItems() and never notify the adapter themselves. Subclasses
 * give a layout for each view type and bind one item; rows are inflated through data binding, and
 * on each bind the binding is fetched back from the row's root view.
 */
package com.minovex.common.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * RecyclerView adapter over an observable item list; list changes are passed on to the view.
 */
public abstract class BaseBindingAdapter<T, B extends ViewDataBinding> extends RecyclerView.Adapter<BaseBindingViewHolder> {

    protected Context context;
    private final ObservableArrayList<T> items = new ObservableArrayList<>();

    public BaseBindingAdapter(Context context) {
        this.context = context;
        items.addOnListChangedCallback(new ObservableList.OnListChangedCallback<ObservableList<T>>() {
            @Override
            public void onChanged(ObservableList<T> sender) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(ObservableList<T> sender, int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeInserted(ObservableList<T> sender, int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeMoved(ObservableList<T> sender, int from, int to, int count) {
                // RecyclerView has no notification for moving a range, so a moved range refreshes
                // everything.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(ObservableList<T> sender, int start, int count) {
                notifyItemRangeRemoved(start, count);
            }
        });
    }

    /**
     * Edits to this live list notify the adapter at once, so they belong on the main thread.
     */
    public ObservableArrayList<T> getItems() {
        return items;
    }

    @Override
    public BaseBindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        B binding = DataBindingUtil.inflate(LayoutInflater.from(context), getLayoutResId(viewType), parent, false);
        return new BaseBindingViewHolder(binding.getRoot());
    }

    @Override
    public void onBindViewHolder(BaseBindingViewHolder holder, int position) {
        // Finds the binding that DataBindingUtil.inflate attached to the root view, so it relies
        // on rows made by onCreateViewHolder.
        B binding = DataBindingUtil.getBinding(holder.itemView);
        onBindItem(binding, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected abstract int getLayoutResId(int viewType);

    protected abstract void onBindItem(B binding, T item, int position);
}
