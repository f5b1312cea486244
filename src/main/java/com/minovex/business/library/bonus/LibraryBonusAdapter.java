/*
 * Feeds a RecyclerView of library rows from a list of LibraryItem, picking a header holder or a
 * picture holder by each item's view type. The thumbnail size and a screen-sized rectangle are
 * computed once in the constructor and handed to every holder, which uses them to build image URLs
 * and to judge visibility. Callers fill the list through getData and must notify the adapter
 * themselves. Detaching a view calls recycle on its holder, which stops its visibility tracking.
 */
package com.minovex.business.library.bonus;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.minovex.analytics.PicAnalyzer;
import com.minovex.common.util.DeviceUtils;
import com.minovex.common.util.SizeBucket;

import java.util.ArrayList;
import java.util.List;

public class LibraryBonusAdapter extends RecyclerView.Adapter<LibraryBonusHolder> {

    private static final String TAG = "LibraryGalleryAdapter";

    /**
     * Pixel size given to every holder for building thumbnail URLs, passed through
     * SizeBucket.bucketSize before use.
     */
    public final int thumbSize;

    private final List<LibraryItem> mData;
    /**
     * A single Rect shared by all holders, spanning from 0,0 to the screen width and height in
     * pixels.
     */
    private final Rect mScreenRect;

    LibraryBonusAdapter(Context context) {
        // Tablets use half the screen width as thumbnail size
        thumbSize = SizeBucket.bucketSize(
                (DeviceUtils.isTablet(context) ?
                        context.getResources().getDisplayMetrics().widthPixels / 2
                        : context.getResources().getDimensionPixelSize(R.dimen.s174)));
        mData = new ArrayList<>();
        mScreenRect = new Rect();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenRect.set(0, 0, dm.widthPixels, dm.heightPixels);
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it show up in
     * getItemCount and binding.
     */
    public List<LibraryItem> getData() {
        return mData;
    }

    @Override
    public void onViewDetachedFromWindow(LibraryBonusHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.recycle();
    }

    /**
     * Only bonus items report a finish event, by entity id; header rows do nothing. It is
     * protected, so a subclass can extend click handling.
     */
    protected void onItemClick(int pos, LibraryItem item, ImageView view, Object imgObj) {
        int type = item.getViewType();
        if (type == LibraryItem.VIEW_TYPE_BONUS) {
            PicAnalyzer.getInstance().sendFinish(item.entity.getId());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getViewType();
    }

    @Override
    public LibraryBonusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LibraryBonusHolder holder = null;
        switch (viewType) {
            case LibraryItem.VIEW_TYPE_FACEBOOK: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_facebook, parent, false);
                holder = new LibraryFacebookHolder(v, thumbSize, mScreenRect);
                break;
            }
            case LibraryItem.VIEW_TYPE_BONUS: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_bonus, parent, false);
                holder = new LibraryBonusHolder(v, thumbSize, mScreenRect);
                break;
            }
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(LibraryBonusHolder holder, int position) {
        LibraryItem item = mData.get(position);
        holder.onBindItem(item.entity, position);
        // The listener is set again on every bind, so a reused row reports the item it shows now
        // rather than the one it showed before.
        holder.rootLayout.setOnClickListener(v -> LibraryBonusAdapter.this.onItemClick(position, item, holder.imageView, holder.getImgObj()));

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

}
