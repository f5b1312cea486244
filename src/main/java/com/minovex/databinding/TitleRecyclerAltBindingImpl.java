/*
 * Binds the title recycler layout to TitleRecyclerBinding using the same id map and slot order as
 * TitleRecyclerBindingImpl. mapBindings fills five slots, root first, and the private constructor
 * casts them into the base fields, tags the root and schedules a first rebind. The layout has no
 * data, so executeBindings just clears mDirtyFlags, which hasPendingBindings tests under the same
 * lock.
 */
package com.minovex.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.coloringgame.artdesgin.R;

public class TitleRecyclerAltBindingImpl extends TitleRecyclerBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    // maps view ids to their slot in the bindings array
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.titleContainer, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
        sViewsWithIds.put(R.id.progressBar, 4);
    }
    // all bits set so the first pass rebinds everything
    private long mDirtyFlags = -1L;

    public TitleRecyclerAltBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private TitleRecyclerAltBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base order is progressBar, recyclerView, rootContainer, titleContainer, tvTitle, so
        // the slots come in as 4, 3, 0, 1, 2; both FrameLayout casts fail if the layout's view
        // types change.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[4]
            , (android.support.v7.widget.RecyclerView) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[1]
            , (com.minovex.ui.widget.RubikTextView) bindings[2]
            );
        this.rootContainer.setTag(null);
        setRootTag(root);
        // invalidateAll replaces the initial all-bits value with a single flag; both are nonzero,
        // so a rebind is pending from construction on.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the same lock as hasPendingBindings() keeps hasPendingBindings() false until invalidateAll sets a flag
            // again.
            mDirtyFlags = 0;
        }
    }
}
