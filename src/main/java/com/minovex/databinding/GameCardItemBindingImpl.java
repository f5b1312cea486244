/*
 * Builds a GameCardItemBinding from an inflated card view. mapBindings gathers the root and five
 * id-mapped views into a six-slot array, and the private constructor casts each slot into its
 * base-class field, tags the root and calls invalidateAll to request the first rebind. The layout
 * binds no data, so executeBindings only snapshots and clears mDirtyFlags, the state
 * hasPendingBindings tests under the same lock.
 */
package com.minovex.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.coloringgame.artdesgin.R;

public class GameCardItemBindingImpl extends GameCardItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    // maps view ids to their slot in the bindings array
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ivImage, 1);
        sViewsWithIds.put(R.id.progressBar, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.tv_des, 4);
        sViewsWithIds.put(R.id.tv_get_now, 5);
    }
    // all bits set so the first pass rebinds everything
    private long mDirtyFlags = -1L;

    public GameCardItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots: slot 0 holds the root container, which has no entry in sViewsWithIds, and
        // slots 1 to 5 hold the mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private GameCardItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's field order, not slot order, so the text views
        // cross over: tvDes takes slot 4 (tv_des), tvGetNow slot 5 and tvTitle slot 3 (tv_title).
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ProgressBar) bindings[2]
            , (com.minovex.ui.widget.RubikTextView) bindings[4]
            , (com.minovex.ui.widget.RubikTextView) bindings[5]
            , (com.minovex.ui.widget.RubikTextView) bindings[3]
            );
        this.container.setTag(null);
        setRootTag(root);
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
            // Clearing under the lock shared with hasPendingBindings() makes hasPendingBindings() report false until invalidateAll
            // runs again.
            mDirtyFlags = 0;
        }
    }
}
