/*
 * Adapter that binds LibraryGalleryItem entries from a mutable list, exposed by getData, to
 * LibraryGalleryHolder views. It computes a thumbnail size and screen rectangle once. It gives
 * these, with one shared set of holder references, to every holder it creates. Holders are
 * recycled when detached from the window, and release frees every reference in the set. A click
 * passes the position, image entity, image view and loaded image object to onItemClick, which by
 * default reports the image id to PicAnalyzer.
 */
package com.minovex.business.library.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.coloringgame.artdesgin.R;
import com.debug.log.Logger;
import com.minovex.analytics.PicAnalyzer;
import com.minovex.common.util.DeviceUtils;
import com.minovex.common.util.SizeBucket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LibraryGalleryAdapter extends RecyclerView.Adapter<LibraryGalleryHolder> {

    private static final String TAG = "LibraryGalleryAdapter";
    private final List<LibraryGalleryItem> mData;
    public final int thumbSize;

    private final Rect mScreenRect;
    /**
     * Shared by every holder this adapter creates; release calls release on each entry and then
     * empties it.
     */
    private final Set<LibraryGalleryHolder.HolderRef> mRefMap;

    LibraryGalleryAdapter(Context context) {
        boolean isTablet = DeviceUtils.isTablet(context);
        // Phones use the s174 dimension, while tablets use half the screen width instead. For
        // example, a 1600-pixel-wide tablet gives 800 before SizeBucket.bucketSize is applied.
        int s76 = context.getResources().getDimensionPixelSize(R.dimen.s174);
        s76 = SizeBucket.bucketSize(isTablet?context.getResources().getDisplayMetrics().widthPixels/2:s76);
        thumbSize = s76;
        mData = new ArrayList<>();
        mScreenRect = new Rect();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Captured once from the display metrics at construction and shared by all holders.
        mScreenRect.set(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        mRefMap = new HashSet<>();
    }


    public void release() {
        for (LibraryGalleryHolder.HolderRef holderRef : mRefMap) {
            holderRef.release();
        }
        mRefMap.clear();
    }

    public List<LibraryGalleryItem> getData() {
        return mData;
    }

    @Override
    public void onViewDetachedFromWindow(LibraryGalleryHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Each holder is recycled as soon as it leaves the window, not only when the RecyclerView
        // reuses it.
        holder.recycle();
    }

    /**
     * Protected so a subclass can add its own handling; this version only reports the finish
     * event.
     */
    protected void onItemClick(int pos, ImgEntityAccessProxy entityAc, ImageView imageView, Object imgObj) {
        PicAnalyzer.getInstance().sendFinish(entityAc.getId());
    }

    @Override
    public LibraryGalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_gallery, parent, false);
        return new LibraryGalleryHolder(view, thumbSize, mScreenRect, mRefMap);
    }

    @Override
    public void onBindViewHolder(LibraryGalleryHolder holder, int position) {
        LibraryGalleryItem item = mData.get(position);
        holder.onBindItem(item, position);
        // The listener is replaced on every bind and captures the position and item from that
        // bind.
        holder.rootLayout.setOnClickListener(v -> {
            onItemClick(position, item.imgEntity, holder.imageView, holder.getImgObj());
        });

        // Reads the item back from the holder, so it relies on onBindItem having stored it.
        Logger.d(TAG, "bind " + holder.getItem().imgEntity.getId());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

}
