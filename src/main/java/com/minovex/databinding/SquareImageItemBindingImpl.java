/*
 * Creates a SquareImageItemBinding from an inflated item. mapBindings fills four slots, the root
 * card at slot 0 and three id-mapped views, and the private constructor hands them to the base
 * class, tags the root and calls invalidateAll. Later rebinds only clear mDirtyFlags under the
 * object's lock, since the layout binds no data.
 */
package com.minovex.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.coloringgame.artdesgin.R;

public class SquareImageItemBindingImpl extends SquareImageItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    // maps view ids to their slot in the bindings array
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ivImage, 1);
        sViewsWithIds.put(R.id.progressBar, 2);
        sViewsWithIds.put(R.id.img_frame, 3);
    }
    // all bits set so the first pass rebinds everything
    private long mDirtyFlags = -1L;

    public SquareImageItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SquareImageItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root card comes from slot 0, imgFrame takes slot 3 (img_frame) and ivImage slot 1,
        // so the argument order follows the base constructor rather than the slot numbers.
        super(bindingComponent, root, 0
            , (com.minovex.common.widget.SquareCardView) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ProgressBar) bindings[2]
            );
        this.cardView.setTag(null);
        setRootTag(root);
        // Sets a dirty flag and requests a rebind, so hasPendingBindings returns true until
        // executeBindings runs.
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
