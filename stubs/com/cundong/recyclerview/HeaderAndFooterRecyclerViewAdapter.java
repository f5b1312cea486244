// Stand-in for cundong's HeaderAndFooterRecyclerView: wraps an adapter, adding header views before and footer views after its items and passing on its changes (shifted by the headers).
package com.cundong.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_EXTRA_BASE = Integer.MIN_VALUE;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> inner;
    private final List<View> headers = new ArrayList<>(), footers = new ArrayList<>();
    /** Each header/footer view keeps one view type of its own, so a recycled holder always holds its view. */
    private final Map<View, Integer> viewTypes = new IdentityHashMap<>();
    private final SparseArray<View> typeViews = new SparseArray<>();

    @SuppressWarnings("unchecked")
    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        inner = adapter;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) notifyItemMoved(fromPosition + headers.size() + i, toPosition + headers.size() + i);
            }
        });
    }

    public void addHeaderView(View header) {
        if (header == null || headers.contains(header)) return;
        register(header);
        headers.add(header);
        notifyItemInserted(headers.size() - 1);
    }

    public void removeHeaderView(View header) {
        int index = headers.indexOf(header);
        if (index < 0) return;
        headers.remove(index);
        notifyItemRemoved(index);
    }

    public void addFooterView(View footer) {
        if (footer == null || footers.contains(footer)) return;
        register(footer);
        footers.add(footer);
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeFooterView(View footer) {
        int index = footers.indexOf(footer);
        if (index < 0) return;
        footers.remove(index);
        notifyItemRemoved(headers.size() + inner.getItemCount() + index);
    }

    public int getHeaderViewsCount() {
        return headers.size();
    }

    private void register(View view) {
        if (viewTypes.containsKey(view)) return;
        int type = TYPE_EXTRA_BASE + viewTypes.size();
        viewTypes.put(view, type);
        typeViews.put(type, view);
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int innerCount = inner.getItemCount();
        if (position < headers.size()) return viewTypes.get(headers.get(position));
        if (position >= headers.size() + innerCount) return viewTypes.get(footers.get(position - headers.size() - innerCount));
        return inner.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View extra = typeViews.get(viewType);
        if (extra == null) return inner.onCreateViewHolder(parent, viewType);
        if (extra.getParent() instanceof ViewGroup) ((ViewGroup) extra.getParent()).removeView(extra);
        return new RecyclerView.ViewHolder(extra) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isInner(holder)) inner.onBindViewHolder(holder, position - headers.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (isInner(holder)) inner.onBindViewHolder(holder, position - headers.size(), payloads);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (isInner(holder)) inner.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (isInner(holder)) inner.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (isInner(holder)) inner.onViewRecycled(holder);
    }

    private boolean isInner(RecyclerView.ViewHolder holder) {
        return typeViews.get(holder.getItemViewType()) == null;
    }
}
