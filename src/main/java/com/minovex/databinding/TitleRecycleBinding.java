/*
 * Binds a title-recycle layout with a LinearLayout root to TitleRecycleBaseBinding. The public
 * constructor lets mapBindings collect five slots, and the private constructor casts slots 1 to 4
 * into the base, clears the root tag, stores this binding on the root and calls invalidateAll. One
 * long of dirty flags, guarded by this object's monitor, tracks whether a pass is pending.
 */
package com.minovex.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.coloringgame.artdesgin.R;
import com.minovex.ui.widget.RubikTextView;

public class TitleRecycleBinding extends TitleRecycleBaseBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Slot 0 is the root, and ivBack, title, des and recycle follow as 1 to 4.
    sViewsWithIds.put(R.id.ivBack, 1);
    sViewsWithIds.put(R.id.title, 2);
    sViewsWithIds.put(R.id.des, 3);
    sViewsWithIds.put(R.id.recycle, 4);
  }
  // views
  private final LinearLayout rootLayout;
  // Other Invalidate Flags
  private long mDirtyFlags = -1L;
  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Resets the pending state under the lock. No view is updated.
      long dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
  }
  /**
   * Sets the flags to 1 under the lock, then calls requestRebind().
   */
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 1L;
    }
    // Called once the monitor is released.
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

  public TitleRecycleBinding(DataBindingComponent bindingComponent, View root) {
    // 5 slots are needed: the root plus four ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private TitleRecycleBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots are passed in base order 3, 1, 4, 2, so des becomes description and title becomes
    // titleView. A mismatched view type fails its cast.
    super(bindingComponent, root, 0
        , (RubikTextView) bindings[3]
        , (ImageView) bindings[1]
        , (RecyclerView) bindings[4]
        , (RubikTextView) bindings[2]
        );
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Runs last so the scheduled pass sees every field assigned.
    invalidateAll();
  }

}
