/*
 * Binds the surprise fragment layout to SurpriseFragmentBinding with the same id map and slot
 * order as SurpriseFragmentBindingImpl. mapBindings fills nine slots, the root plus eight
 * id-mapped views, and the private constructor casts each into its base field before tagging the
 * root and scheduling the first rebind. The only state is mDirtyFlags, which invalidateAll sets,
 * hasPendingBindings reads and executeBindings clears, all under the object's lock.
 */
package com.minovex.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.coloringgame.artdesgin.R;

public class SurpriseFragmentAltBindingImpl extends SurpriseFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    // maps view ids to their slot in the bindings array
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.swipe, 1);
        sViewsWithIds.put(R.id.recyclerView, 2);
        sViewsWithIds.put(R.id.surprise_view, 3);
        sViewsWithIds.put(R.id.title_bar, 4);
        sViewsWithIds.put(R.id.tv_title, 5);
        sViewsWithIds.put(R.id.title_gift, 6);
        sViewsWithIds.put(R.id.img_light, 7);
        sViewsWithIds.put(R.id.progressBar, 8);
    }
    // all bits set so the first pass rebinds everything
    private long mDirtyFlags = -1L;

    public SurpriseFragmentAltBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Nine slots: slot 0 for rootContainer and slots 1 to 8 for the ids above; the count has
        // to equal the largest slot number plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private SurpriseFragmentAltBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's alphabetical field order, so slots are taken out
        // of sequence: imgLight is slot 7, progressBar slot 8, recyclerView slot 2 and tvTitle
        // slot 5.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[7]
            , (android.widget.FrameLayout) bindings[8]
            , (android.support.v7.widget.RecyclerView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[6]
            , (com.minovex.ui.widget.RubikTextView) bindings[5]
            );
        this.rootContainer.setTag(null);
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
            // Clearing under the same lock as hasPendingBindings() keeps hasPendingBindings() false until invalidateAll sets a flag
            // again.
            mDirtyFlags = 0;
        }
    }
}
